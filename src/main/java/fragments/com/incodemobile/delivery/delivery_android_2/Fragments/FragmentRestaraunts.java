/*
 * Builds the restaurants screen: inflates its layout, finds the list view in it and fills that
 * list through a RestaurantAdapter made on the host activity.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import fragments.com.incodemobile.delivery.delivery_android_2.Adapters.RestaurantAdapter;
import fragments.com.incodemobile.delivery.delivery_android_2.R;

/**
 * The list of RestaurantManager's restaurants. A tap on a row opens that restaurant through the
 * activity's RestaurantAdapter.CallbackRestaurantAdapter.
 */
public class FragmentRestaraunts extends Fragment {

    public static final String TAG_FRAGMENT_NAME = "FragmentRestaraunts";

    private ListView listView;
    private RestaurantAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_restaraunts, container, false);
        listView = (ListView) v.findViewById(R.id.restaraunts_list);
        // A new adapter is made each time the view is created again.
        adapter = new RestaurantAdapter(getActivity());
        listView.setAdapter(adapter);
        return v;
    }
}
