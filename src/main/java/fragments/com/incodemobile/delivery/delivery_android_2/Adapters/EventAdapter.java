package fragments.com.incodemobile.delivery.delivery_android_2.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import fragments.com.incodemobile.delivery.delivery_android_2.MainActivity;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Event;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.EventManager;
import fragments.com.incodemobile.delivery.delivery_android_2.R;

import java.util.ArrayList;

/**
 * Lists the events held by EventManager, each with its picture and name. The context must be a
 * MainActivity that also implements CallbackEventAdapter.
 */
public class EventAdapter extends ArrayAdapter<Event> {

    Context ctx;
    MainActivity activity;
    LayoutInflater lInflater;
    private ArrayList<Event> arrayList;

    public EventAdapter(Context context) {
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
        View view = lInflater.inflate(R.layout.listitem_event, parent, false);
        Event p = getItem(position);

        TextView name = (TextView) view.findViewById(R.id.event_name);
        name.setText(p.getName());
        name.setTypeface(activity.GetFontThin());

        ImageView imgview = (ImageView) view.findViewById(R.id.event_image);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.event_progress);
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_plug)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().displayImage(p.getPicurl(), imgview, displayImageOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                progressBar.setProgress(Math.round(100.0f * current / total));
            }
        });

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
