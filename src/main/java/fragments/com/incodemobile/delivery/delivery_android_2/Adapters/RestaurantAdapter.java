/*
 * Lists the restaurants held by RestaurantManager, inflating one row per entry that shows the name
 * in the activity's thin font. Tapping a row's body asks the host activity, through
 * CallbackRestaurantAdapter, to show the restaurant at that position. The context passed in must
 * be a MainActivity that implements that interface.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fragments.com.incodemobile.delivery.delivery_android_2.MainActivity;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Restaurant;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.RestaurantManager;
import fragments.com.incodemobile.delivery.delivery_android_2.R;

import java.util.ArrayList;

public class RestaurantAdapter extends ArrayAdapter<Restaurant>
{

    Context ctx;
    MainActivity activity;

    LayoutInflater lInflater;
    private ArrayList<Restaurant> arrayList;

    /**
     * Keeps the list RestaurantManager returns at construction; getCount and getItem read it on
     * every call.
     */
    public RestaurantAdapter(Context context)
    {
        super(context,0);
        ctx = context;
        activity = (MainActivity) context;
        lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        arrayList = RestaurantManager.getInstance(ctx).getRestaurantList();
    }

    public interface CallbackRestaurantAdapter{
        public void showRestaurant(String ref);
    }

    @Override
    public int getCount()
    {
        return arrayList.size();
    }

    @Override
    public Restaurant getItem(int position) {
        return arrayList.get(position);
    }


    /**
     * Inflates a new row on each call in place of convertView; a null restaurant returns
     * convertView as passed.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        activity = (MainActivity) ctx;
        View view = convertView;
        Restaurant p = getItem(position);

        if (p != null)
        {

            view = lInflater.inflate(R.layout.listitem_restaraunt, null);
            ((TextView)view.findViewById(R.id.et_name)).setText(p.getName());
            ((TextView) view.findViewById(R.id.et_name)).setTypeface(activity.GetFontThin());


            view.findViewById(R.id.tvButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                }
            });


            // The restaurant is identified by its list position as a string, not by any field of
            // the Restaurant, so the receiver must index the same list order.
            view.findViewById(R.id.cart_item_id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    ((CallbackRestaurantAdapter)ctx).showRestaurant(String.valueOf(position));
                    if(activity.getDeviceType() == MainActivity.EDeviceType.EDT_TABLET){ }
                }
            });
        }
        return view;
    }
}
