/*
 * Collects events from an XML feed. Each event element opens a new Event, and text in the name,
 * description, image and id tags fills it. endDocument passes the whole list to the event manager.
 * Text outside an event element only logs a message.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Models.Parser;

import android.util.Log;

import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Event;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.EventManager;

import java.util.ArrayList;

public class EventParser extends Parser{
    public final String TAG_EVENT = "event";
    private ArrayList<Event> container;
    private Event currentEvent;

    public EventParser(String URL, EventManager eventManager){
        this.URL = URL;
        this.manager = eventManager;
        container = new ArrayList<>();
    }

    @Override
    public void startDocument(String name) {

    }

    @Override
    public void startElement(String name) {
        if (name.equals(TAG_EVENT)) {
            currentEvent = new Event();
            // Added when the element opens, so the list follows document order.
            container.add(currentEvent);
        }
    }

    @Override
    public void endElement(String name) {
        if (name.equals(TAG_EVENT)) {
            // Cleared at the end tag so that stray text is logged instead of overwriting the
            // previous event.
            currentEvent = null;
        }
    }

    @Override
    public void endDocument(String name) {
        manager.setData(container);
    }

    @Override
    public void setTextData(String tag, String data) {
        if (currentEvent == null){
            Log.d("MyLog", "EventParser Error: currentEvent==null");
        } else {
            switch (tag){
                case TAG_NAME: currentEvent.setName(data);
                    break;
                case TAG_DESCRIPTION: currentEvent.setDescription(data);
                    break;
                case TAG_IMAGE: currentEvent.setPicurl(data);
                    break;
                case TAG_ID:
                    currentEvent.setId(data);
                    break;
                default:
                    break;
            }
        }
    }
}
