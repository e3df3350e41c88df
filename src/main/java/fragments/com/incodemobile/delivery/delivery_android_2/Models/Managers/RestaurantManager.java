/*
 * Holds the restaurant list in one process-wide instance, built from the application context on
 * the first getInstance call. setData replaces the list with a copy of the given items. Until
 * setData has run, getRestaurantList returns null and getRestaurantByPosition throws.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers;

import android.content.Context;

import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Restaurant;

import java.util.ArrayList;

/**
 * It manages restaurants data
 */
public class RestaurantManager implements IManager<Restaurant, Object> {

    private static RestaurantManager restaurantManager;
    ArrayList<Restaurant> arrayList;
    Context appContext;

    private RestaurantManager(Context appContext) {
        this.appContext = appContext;
    }

    @Override
    public void insert(Restaurant item, int index) {

    }

    @Override
    public void add(Restaurant item) {

    }

    @Override
    public Restaurant getByName(String name) {
        return null;
    }

    @Override
    public Restaurant getByID(String ID) {
        return null;
    }

    @Override
    public void setData(ArrayList<Restaurant> arrayList) {
                // A new list on each call, so a list obtained earlier from getRestaurantList keeps
                // the previous restaurants.
                this.arrayList = new ArrayList<>();
                this.arrayList.addAll(arrayList);
    }

    @Override
    public void setSectionData(ArrayList<Object> arrayList) {

    }

    public ArrayList<Restaurant> getRestaurantList()
    {
        return arrayList;
    }
    public Restaurant getRestaurantByPosition(int position){

        // Throws IndexOutOfBoundsException for a position outside 0..size-1.
        return arrayList.get(position);
    }

    public static RestaurantManager getInstance(Context context)
    {
        if (restaurantManager == null)
            restaurantManager = new RestaurantManager(context.getApplicationContext());

        return restaurantManager;
    }
}
