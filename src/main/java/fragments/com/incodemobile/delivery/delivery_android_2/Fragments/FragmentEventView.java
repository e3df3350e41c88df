/*
 * newInstance turns a position string into an int argument, and onCreate reads it back.
 * onCreateView then inflates the layout and fills it from the event at that position in
 * EventManager. The event is kept in currentEvent, which updateTitle needs, so PrepareCard must
 * run before any updateTitle call.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fragments.com.incodemobile.delivery.delivery_android_2.MainActivity;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Event;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.EventManager;
import fragments.com.incodemobile.delivery.delivery_android_2.R;
import fragments.com.incodemobile.delivery.delivery_android_2.util.Utils;

/**
 * Shows one event, picked by its position in EventManager: its name as the title, its picture and
 * its description.
 */
public class FragmentEventView extends Fragment {

    public static final String TAG_FRAGMENT_NAME = "FragmentEventView";
    public static final String TAG_POSITION = "position";

    private View v;
    Event currentEvent;
    /**
     * Stays 0, which picks the first event, when the fragment has no arguments.
     */
    int position;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt(TAG_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container.
        v = inflater.inflate(R.layout.fragment_eventview, container, false);
        // PrepareCard reads from v, so it must come after the inflate above.
        PrepareCard((MainActivity) getActivity());
        return v;
    }

    public void PrepareCard(MainActivity activity) {
        // A position past the end gives the first event (see EventManager.getByPosition).
        currentEvent = EventManager.getInstance(activity).getByPosition(position);
        updateTitle();

        TextView tdesc = (TextView) v.findViewById(R.id.event_description);
        tdesc.setText(currentEvent.getDescription());
        tdesc.setTypeface(activity.GetFontThin());

        ImageView imgview = (ImageView) v.findViewById(R.id.event_image);
        final ProgressBar mProgressBar = (ProgressBar) v.findViewById(R.id.event_progress);
        Utils.displayImage(currentEvent.getPicurl(), imgview, mProgressBar);
    }

    /**
     * currentEvent is null until PrepareCard has run.
     */
    public void updateTitle() {
        ((MainActivity) getActivity()).updateTitle(currentEvent.getName());
    }

    /**
     * The position arrives as a decimal string, as EventAdapter and MainActivity pass it.
     */
    public static FragmentEventView newInstance(String position) {
        FragmentEventView fragmentEventView = new FragmentEventView();
        Bundle args = new Bundle();
        // A string that is not a decimal integer throws NumberFormatException here; for example,
        // "3" is stored as the int 3.
        args.putInt(TAG_POSITION, Integer.parseInt(position));
        fragmentEventView.setArguments(args);
        return fragmentEventView;
    }
}
