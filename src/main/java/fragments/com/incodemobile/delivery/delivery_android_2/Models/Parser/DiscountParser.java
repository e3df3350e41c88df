/*
 * Builds discount tiers: each outsum opens a Discount holding that sum, and a following discount
 * value sets its discount. endDocument gives the last tier a maximum of 0 and hands all tiers to
 * the manager.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Models.Parser;

import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Discount;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.DiscountManager;

import java.util.ArrayList;

public class DiscountParser extends Parser{
    private final String TAG_OUTSUM = "outsum";
    private final String TAG_DISCOUNT = "discount";

    private final int ONE_NUMBER_BACK = 1;

    ArrayList<Discount> container;
    Discount currentDiscount;
    int prevDiscountIndex;

    public DiscountParser(String URL, DiscountManager manager){
        this.URL = URL;
        this.manager = manager;
        container = new ArrayList<>();
    }

    @Override
    public void startDocument(String name) {

    }

    @Override
    public void startElement(String name) {

    }

    @Override
    public void endElement(String name) {

    }

    @Override
    public void endDocument(String name) {
        currentDiscount.setMax_sumDiscount(0);
        manager.setData(container);
    }

    @Override
    public void setTextData(String tag, String data) {
        if (tag.equals(TAG_OUTSUM)){
            currentDiscount = new Discount();
            // Example with outsums 500 then 1000. The first call points at index 0, which after
            // the add is the new tier itself, giving it a temporary maximum of 499. The second
            // call points back at tier 0 and sets its maximum to 999. endDocument then sets the
            // 1000 tier's maximum to 0.
            prevDiscountIndex = container.size() > 0 ? container.size() - ONE_NUMBER_BACK : container.size();
            container.add(currentDiscount);
            container.get(prevDiscountIndex).setMax_sumDiscount(Integer.valueOf(data) - 1 );
            currentDiscount.setSum_discount(Integer.valueOf(data));
        }
        if (tag.equals(TAG_DISCOUNT)) {
            if (currentDiscount != null){
                currentDiscount.setDiscount(Integer.valueOf(data));
            }
        }
    }
}
