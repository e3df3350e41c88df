/*
 * Works out the current discount percentage for the app as one shared instance. It works in either
 * of two modes: a loyalty card that supplies one fixed discount, or a list of tiers matched
 * against CartManager's running total. getPriceFactor turns the percentage into a multiplier, and
 * notifyObservers asks ProductManager to redraw and CartManager to push its total. Card number and
 * template decide whether the view-card option is shown.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers;

import android.content.Context;

import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Discount;

import java.util.ArrayList;

public class DiscountManager implements IManager<Discount, Object> {
    private static DiscountManager discountManager;

    /**
     * Stored and returned as given; nothing here reads it to choose a discount.
     */
    private String discountType = "";
    private Context appContext;
    /**
     * cardNumber and cardUrl stay null until set, which keeps the card option hidden.
     */
    private String cardNumber = null;
    private String cardUrl = null;

    private ArrayList<Discount> arrayList;
    private boolean cardDiscount;
    /**
     * The application context passed through getInstance, used to reach the other managers.
     */
    Context ctx;

    private DiscountManager(Context ctx) {
        this.ctx = ctx;
    }

    // Проверка видимости опции посмотреть карту
    public boolean cardOptionVisible() {
        return getCardDiscount() && cardNumber != null && cardUrl != null && !cardUrl.equals("no_template");
    }

    private boolean getCardDiscount() {
        return cardDiscount;
    }

    public void setCardDiscount(boolean cardDiscount) {
        this.cardDiscount = cardDiscount;
    }

    /**
     * Not an Observable method: product lists refresh first, then the cart total is pushed, which
     * needs CartManager.register to have been called.
     */
    public void notifyObservers() {
        productNotify();
        cartNotify();
    }

    private void productNotify() {
        ProductManager.getInstance(ctx).myNotify();
    }

    private void cartNotify() {
        CartManager.getInstance(ctx).updateCountSum();
    }

    public static DiscountManager getInstance(Context context) {
        if (discountManager == null) {
            discountManager = new DiscountManager(context.getApplicationContext());
        }
        return discountManager;
    }

    /**
     * Integer subtraction first, then division by 100.0 for a fraction: a 15 percent discount
     * gives 0.85, and no discount gives 1.0.
     */
    public double getPriceFactor() {
        return (100 - getDiscount()) / 100.0;
    }

    // Визуальное отображение цен у товаров. Подложка для скидки по карте
    public double getProductDiscountView() {
        if (cardDiscount) {
            return getPriceFactor();
        } else {
            return 1;
        }
    }

    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    /**
     * Order matters. In card mode a single entry wins without any total check. Otherwise the first
     * tier in list order whose range holds the cart total wins. Example: tiers 5% for 1000 to 1999
     * and 10% for 2000 up (bound 0). A total of 2500 gives 10, and 500 gives 0.
     */
    public int getDiscount() {
        if (arrayList == null) {
            return 0;
        }
        if (arrayList.size() == 1 && cardDiscount) {
            return arrayList.get(0).getDiscount();
        }
        if (arrayList.size() < 1) {
            return 0;
        }
        for (int i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i).appropriateValueCountSum(CartManager.getInstance(ctx).getCountSum())) {
              return arrayList.get(i).getDiscount();
            }
        }
        return 0;
    }

    public void insert(Discount item, int position) {

    }

    @Override
    public void add(Discount item) {

    }

    @Override
    public Discount getByName(String name) {
        return null;
    }

    @Override
    public Discount getByID(String id) {
        return null;
    }

    /**
     * Copies the list but leaves card mode as it is, so with card mode on and a single tier, that
     * tier applies whatever the total.
     */
    @Override
    public void setData(ArrayList<Discount> list) {
        arrayList = new ArrayList<>();
        arrayList.addAll(list);
    }


    /**
     * Turns card mode on and leaves the card entry as the only discount.
     */
    public void setCardDiscount(Discount bonusCard) {
        setCardDiscount(true);
        if (arrayList != null) {
            arrayList.removeAll(arrayList);
        }
        arrayList = new ArrayList<>();
        arrayList.add(bonusCard);
    }

    @Override
    public void setSectionData(ArrayList<Object> list) {}

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardUrl() {
        return cardUrl;
    }

    public void setCardUrl(String cardUrl) {
        this.cardUrl = cardUrl;
    }
}
