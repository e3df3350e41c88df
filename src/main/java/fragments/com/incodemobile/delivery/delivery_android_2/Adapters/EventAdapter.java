/*
 * Backs a ListView with the list EventManager.getArrayList returns when the adapter is built, and
 * reads the count and rows from that list rather than from ArrayAdapter's own storage. Each
 * getView call inflates a fresh row and fills in the name, font and picture. It also wires a tap
 * that passes the row's position, as a string, to the host's showEventCart.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fragments.com.incodemobile.delivery.delivery_android_2.MainActivity;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Event;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.EventManager;
import fragments.com.incodemobile.delivery.delivery_android_2.R;
import fragments.com.incodemobile.delivery.delivery_android_2.util.Utils;

import java.util.ArrayList;

/**
 * Lists the events held by EventManager, each with its picture and name. The context must be a
 * MainActivity that also implements CallbackEventAdapter.
 */
public class EventAdapter extends ArrayAdapter<Event> {

    /**
     * ctx and activity hold the same object: activity supplies the font, and ctx is cast to
     * CallbackEventAdapter on a tap.
     */
    Context ctx;
    MainActivity activity;
    LayoutInflater lInflater;
    private ArrayList<Event> arrayList;

    public EventAdapter(Context context) {
        // No layout id and no items go to ArrayAdapter, because getView inflates its own row and
        // getCount and getItem read arrayList.
        super(context, 0);
        ctx = context;
        activity = (MainActivity) context;
        lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        arrayList = EventManager.getInstance(ctx).getArrayList();
    }

    public interface CallbackEventAdapter {
        public void showEventCart(String position);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Event getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a new row; attachToRoot is false because
        // the ListView adds the row itself.
        View view = lInflater.inflate(R.layout.listitem_event, parent, false);
        Event p = getItem(position);

        TextView name = (TextView) view.findViewById(R.id.event_name);
        name.setText(p.getName());
        name.setTypeface(activity.GetFontThin());

        ImageView imgview = (ImageView) view.findViewById(R.id.event_image);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.event_progress);
        Utils.displayImage(p.getPicurl(), imgview, progressBar);

        // The reference passed is the list position as a string, which FragmentEventView reads
        // back through EventManager.getByPosition.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CallbackEventAdapter) ctx).showEventCart(String.valueOf(position));
            }
        });
        return view;
    }
}
