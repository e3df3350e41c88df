/*
 * Turns a bonus XML feed into Bonus objects for the bonus manager. Parser's event loop calls
 * startElement, setTextData and endElement in document order. Each bonus element starts a new
 * Bonus that collects text from the known tags until its end tag. endDocument hands over the whole
 * list, even when it is empty.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Models.Parser;

import android.util.Log;

import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Bonus;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.BonusManager;

import java.util.ArrayList;

public class BonusParser extends Parser{
    public final String TAG_BONUS = "bonus";
    public final String TAG_PRODUCT_ID = "productid";
    public final String TAG_SUM = "sum";
    public final String TAG_AWARD = "award";

    private ArrayList<Bonus> container;
    private Bonus currentBonus;

    public BonusParser(String URL, BonusManager manager){
        this.URL = URL;
        this.manager = manager;
        container = new ArrayList<>();
    }

    @Override
    public void startDocument(String name) {

    }

    @Override
    public void startElement(String name) {
        if (name.equals(TAG_BONUS)) {
            currentBonus = new Bonus();
            // Added at start so the list keeps document order and still sees the fields filled in
            // later.
            container.add(currentBonus);
        }
    }

    @Override
    public void endElement(String name) {
        if (name.equals(TAG_BONUS)) {
            // Clearing the current bonus sends text outside any bonus element to the logging
            // branch instead of changing the previous bonus.
            currentBonus = null;
        }
    }

    @Override
    public void endDocument(String name) {
        manager.setData(container);
    }

    @Override
    public void setTextData(String tag, String data) {
        if (currentBonus == null){
            Log.d("MyLog", "BonusParser error: currentBonus==null");
        } else {
            switch (tag){
                case TAG_NAME:
                    currentBonus.setName(data);
                    break;
                case TAG_ID:
                    currentBonus.setId(data);
                    break;
                case TAG_DESCRIPTION:
                    currentBonus.setDescription(data);
                    break;
                case TAG_IMAGE:
                    currentBonus.setImage(data);
                    break;
                case TAG_PRODUCT_ID:
                    currentBonus.setProductId(data);
                    Log.d("myLog", "here should give product");
                    break;
                case TAG_SUM:
                    currentBonus.setSum(data);
                    break;
                case TAG_AWARD:
                    currentBonus.setAward(data);
                    break;
                default:
                    // Also reached for text directly under the bonus tag and for whitespace after
                    // an end tag, which Parser passes with an empty tag name.
                    Log.d(errorLOG, "didnt find appropriate tag");
                    break;
            }
        }
    }
}
