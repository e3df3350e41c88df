/*
 * Feeds a list view with bonus rows read from the BonusManager list rather than from the
 * ArrayAdapter's own storage, so both count and items come from that list. Each row shows a name,
 * a description and a current/sum progress in the host activity's thin font. It loads the bonus
 * image asynchronously with Universal Image Loader while a per-row progress bar tracks the
 * download. Taps go to the host through CallbackBonusAdapter.showBonus with the bonus id. The
 * context passed in must be a MainActivity that implements CallbackBonusAdapter.
 */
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
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Bonus;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Item;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.BonusManager;
import fragments.com.incodemobile.delivery.delivery_android_2.R;

import java.util.ArrayList;

public class BonusesAdapter extends ArrayAdapter<Bonus> {

    Context ctx;
    CallbackBonusAdapter callback;
    LayoutInflater lInflater;
    ArrayList<Bonus> arrayList;

    /**
     * The context is cast twice, so construction throws ClassCastException unless it is a
     * MainActivity that also implements CallbackBonusAdapter. The resource id only reaches the
     * superclass, because getView inflates its own layout.
     */
    public BonusesAdapter(Context ctx, int resource) {
        super(ctx, resource);

        this.ctx = ctx;
        callback = (CallbackBonusAdapter) ctx;
        activity = (MainActivity) ctx;

        lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        arrayList = BonusManager.getInstance(ctx).getArrayList();
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Bonus getItem(int position) {
        return arrayList.get(position);
    }

    MainActivity activity;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        activity = (MainActivity) ctx;

        View view = convertView;
        // Sets data to the view
        Item i = arrayList.get(position);
        // For a null entry nothing is bound, and convertView is returned unchanged.
        if (i != null) {

            final Bonus p = (Bonus)i;

            // A fresh row is inflated on every call with no parent, so whatever view was passed in
            // as convertView is not reused.
            view = lInflater.inflate(R.layout.listitem_bonus, null);

            ((TextView) view.findViewById(R.id.et_name)).setText(p.getName());
            ((TextView) view.findViewById(R.id.tvDescr)).setText(p.getDescription());
            // bonus progress as "current/sum"
            ((TextView) view.findViewById(R.id.bonus_progress)).setText(String.valueOf(p.getCurrentValueBonus()) + "/" + p.getSum());

            ((TextView) view.findViewById(R.id.et_name)).setTypeface(activity.GetFontThin());
            ((TextView) view.findViewById(R.id.tvDescr)).setTypeface(activity.GetFontThin());
            ((TextView) view.findViewById(R.id.bonus_progress)).setTypeface(activity.GetFontThin());

            //  Image imageView loading with UIL, progressbar_image for each  imageview
            ImageView imgview = (ImageView) view.findViewById(R.id.productimage);
            final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressbar_image);

            String url = p.getImage();

            // Uses a placeholder while loading and the error drawable for an empty or failing URL,
            // caches in memory and on disk, and decodes as RGB_565, which takes 2 bytes per pixel
            // instead of 4 for ARGB_8888.
            DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_plug)
                    .showImageForEmptyUri(R.drawable.ic_error)
                    .showImageOnFail(R.drawable.ic_error)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            // The first listener shows the bar at zero when loading starts and hides it on failure
            // or completion. The second listener reports download progress into the same bar.
            ImageLoader.getInstance().displayImage(url, imgview, displayImageOptions, new SimpleImageLoadingListener() {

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
                    // The float multiply avoids integer truncation; for example, 512 of 2048 bytes
                    // gives round(25.0) = 25 percent.
                    progressBar.setProgress(Math.round(100.0f * current / total));
                }
            });

            // Set click listener
            view.findViewById(R.id.cart_item_id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getItem(position) is read when the click happens, so the id comes from
                    // whatever bonus is at this row's position at that moment.
                    callback.showBonus(getItem(position).getId());
                }

            });
        }

        return view;
    }

    /**
     * Implemented by the host context; it receives the id of the tapped bonus.
     */
    public interface CallbackBonusAdapter {
        void showBonus(String id);
    }
}
