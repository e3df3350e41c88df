/*
 * Turns parse callbacks into a list of Restaurant objects and hands the list to a
 * RestaurantManager when the document ends. A "restaraunt" start element creates a record and
 * appends it at once. Text callbacks up to the matching end element then fill in that record's
 * fields. The URL and manager fields come from Parser.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Models.Parser;

import android.util.Log;

import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Restaurant;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.RestaurantManager;

import java.util.ArrayList;

public class RestaurantParser extends Parser
{
    public final String TAG_RESTARAUNT = "restaraunt";
    public final String TAG_PHONE = "phone";
    public final String TAG_ADDRESS = "address";
    private Restaurant currentRestaurant;
    private ArrayList<Restaurant> container;

    public RestaurantParser(String URL, RestaurantManager manager)
    {
        this.URL = URL;
        this.manager = manager;
        container = new ArrayList<Restaurant>();
    }

    @Override
    public void startDocument(String elementName) {

    }

    @Override
    public void startElement(String elementName) {
        if (elementName.equals(TAG_RESTARAUNT)) {
            currentRestaurant = new Restaurant();
            // Appending before any field is set works because the list holds the same object that
            // setTextData fills in later.
            container.add(currentRestaurant);
        }
    }

    @Override
    public void endElement(String elementName) {
        if (elementName.equals(TAG_RESTARAUNT)) {
            // Clearing the current record means text outside any restaraunt element is logged as
            // an error instead of overwriting the previous record.
            currentRestaurant = null;
        }
    }

    @Override
    public void endDocument(String elementName) {
        manager.setData(container);
    }

    @Override
    public void setTextData(String elementName, String data) {
        if (currentRestaurant == null) {
            Log.d("MyLog", "RestaurantParser error: currentRestaurant==null");
        } else {
            // Tags not listed here are ignored, and a tag repeated inside one record overwrites
            // the earlier value.
            switch (elementName) {
                case "name":
                    currentRestaurant.setName(data);
                    break;
                case TAG_PHONE:
                    currentRestaurant.setPhonenumber(data);
                    break;
                case TAG_ADDRESS:
                    currentRestaurant.setAdress(data);
                    break;
                case "description":
                    currentRestaurant.setDescription(data);
                    break;
                case "image":
                    currentRestaurant.setImage(data);
                    break;
                default:
                    break;
            }
        }
    }
}
