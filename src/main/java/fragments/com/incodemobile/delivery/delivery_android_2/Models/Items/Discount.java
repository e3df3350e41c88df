/*
 * A discount tier: a percentage plus the inclusive range of cart totals it covers, shown as a
 * non-section list entry.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Models.Items;

public class Discount implements Item {
    private int discount;
    private int sum_discount;
    private int max_sumDiscount;

    @Override
    public boolean isSection() {
        return false;
    }

    public void setSum_discount(int sum) {
        sum_discount = sum;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public int getDiscount() {
        return discount;
    }

    public int getSum_discount() {
        return sum_discount;
    }

    public void setMax_sumDiscount(int max_sumDiscount) {
        this.max_sumDiscount = max_sumDiscount;
    }

    /**
     * Example: bounds 1000 and 1999 accept totals 1000 to 1999 inclusive, while an upper bound of
     * 0 accepts every total from 1000 up.
     */
    public boolean appropriateValueCountSum (int countSum) {
        return countSum >= sum_discount && (countSum <= max_sumDiscount || max_sumDiscount == 0);
    }
}
