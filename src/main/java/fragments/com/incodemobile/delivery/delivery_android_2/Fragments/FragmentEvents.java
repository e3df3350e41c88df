/*
 * Fills a ListView with an EventAdapter that is built each time the view is created. Nothing here
 * observes EventManager, so the rows stay as drawn until the view is built again.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import fragments.com.incodemobile.delivery.delivery_android_2.Adapters.EventAdapter;
import fragments.com.incodemobile.delivery.delivery_android_2.R;

/**
 * The list of EventManager's events. A tap on a row opens that event through the activity's
 * EventAdapter.CallbackEventAdapter.
 */
public class FragmentEvents extends Fragment {

    public static final String TAG_FRAGMENT_NAME = "FragmentEvents";

    private ListView listView;
    private EventAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_events, container, false);
        listView = (ListView) v.findViewById(R.id.events_list);
        // EventAdapter casts this activity to MainActivity and, on a tap, to CallbackEventAdapter,
        // so the host must be both.
        adapter = new EventAdapter(getActivity());
        listView.setAdapter(adapter);
        return v;
    }
}
