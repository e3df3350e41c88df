/*
 * Reads an info XML feed. Each info element opens an Info filled from its name and description
 * text. A min_sum value anywhere in the document is stored in a static field and pushed to
 * CartManager.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Models.Parser;

import android.util.Log;

import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Info;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.CartManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.InfoManager;

import java.util.ArrayList;

public class InfoParser extends Parser{
    public final String TAG_PROPERTIES = "properties";
    public final String TAG_MIN_SUM = "min_sum";
    public final String TAG_INFO = "info";

    private ArrayList<Info> container;
    private Info currentInfo;
    /**
     * Static, so it is shared by every InfoParser; it stays -1 until a min_sum text has been
     * parsed.
     */
    private static int min_sum = -1;

    public InfoParser(String URL, InfoManager infoManager){
        this.URL = URL;
        manager = infoManager;
        container = new ArrayList<>();
    }

    @Override
    public void startDocument(String name) {

    }

    @Override
    public void startElement(String name) {
        if (name.equals(TAG_INFO)) {
            currentInfo = new Info();
            container.add(currentInfo);
        }
    }

    @Override
    public void endElement(String name) {
        if (name.equals(TAG_INFO)) {
            currentInfo = null;
        }
    }

    @Override
    public void endDocument(String name) {
        // Data reaches the manager only when there is an info element and the first name is
        // non-empty.
        if (!container.isEmpty() && !container.get(0).getName().equals("")) {
            manager.setData(container);
        }
    }

    @Override
    public void setTextData(String tag, String data) {
        // min_sum is let through without a current Info because its case never touches
        // currentInfo.
        if (currentInfo == null && !tag.equals(TAG_MIN_SUM)){
            Log.d("MyLog", "InfoParser error: currentInfo==null");
        } else {
            switch (tag){
                case TAG_NAME: currentInfo.setName(data);
                    break;
                case TAG_MIN_SUM:
                    // Non-numeric text makes parseInt throw NumberFormatException, which parse()
                    // does not catch.
                    InfoParser.min_sum = Integer.parseInt(data);
                    CartManager.setMinSum(InfoParser.min_sum);
                    break;
                case TAG_DESCRIPTION: currentInfo.setDescription(data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns the shared static value, so any instance reports the latest min_sum parsed by any
     * InfoParser.
     */
    public int getMin_sum() {
        return min_sum;
    }
}
