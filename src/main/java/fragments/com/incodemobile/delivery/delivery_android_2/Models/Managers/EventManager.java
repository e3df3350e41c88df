/*
 * Holds the app-wide list of events as one shared instance for display by position. setData copies
 * the loaded list, getByPosition falls back to the first event for positions past the end, and
 * getPositionById turns an event id back into its index as a string. The other contract methods do
 * nothing here or return null.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers;

import android.content.Context;

import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Event;

import java.util.ArrayList;

public class EventManager implements IManager<Event, Object> {

    private static EventManager eventManager;
    /**
     * Null until setData, so the lookups below need data loaded first.
     */
    private ArrayList<Event> arrayList;
    private Context appContext;

    private EventManager(Context appContext) {
            this.appContext = appContext;
    }

    public void insert(Event item, int position) {

    }

    @Override
    public void add(Event item) {

    }

    @Override
    public Event getByName(String name) {
        return null;
    }

    @Override
    public Event getByID(String id) {
        return null;
    }

    @Override
    public void setData(ArrayList<Event> list) {
        arrayList = new ArrayList<>();
        arrayList.addAll(list);
    }

    @Override
    public void setSectionData(ArrayList<Object> list) {

    }

    public ArrayList<Event> getArrayList() {
        return arrayList;
    }

    // Получение события по его позиции в списке для выведения на экран
    public Event getByPosition (int position) {
        return  (position >= arrayList.size()) ? arrayList.get(0) : arrayList.get(position);
    }

    /**
     * The first caller's application context is kept, and later arguments are ignored.
     */
    public static EventManager getInstance(Context appContext) {
        if (eventManager == null) {
            eventManager = new EventManager(appContext.getApplicationContext());
        }
        return eventManager;
    }

    /**
     * Returns the index as decimal text, for example "2" for the third event, or null when the id
     * is not found.
     */
    public String getPositionById(String receivedEventId) {
        for (int i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i).getId().equals(receivedEventId)) {
                return String.valueOf(i);
            }
        }
        return null;
    }
}
