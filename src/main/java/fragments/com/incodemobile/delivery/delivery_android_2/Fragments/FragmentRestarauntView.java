/*
 * Shows one restaurant's details (phone, address, description and picture), taken from the
 * RestaurantManager singleton by position, and sets the activity title to its name. newInstance
 * parses the position string into an int kept in the arguments, and onCreate reads it back.
 * onCreateView inflates the layout into the field v before PrepareCard fills it, because
 * PrepareCard finds all its views through v. Tapping the phone number hands it to the hosting
 * activity through the Callback interface. The picture is loaded by Universal Image Loader, with a
 * progress bar shown while it downloads.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import fragments.com.incodemobile.delivery.delivery_android_2.MainActivity;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Restaurant;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.RestaurantManager;
import fragments.com.incodemobile.delivery.delivery_android_2.R;

public class FragmentRestarauntView extends Fragment {

    final String LOG_TAG = "myLogs";
    private View v;
    Restaurant currentrestaraunt;
    /**
     * Index of the restaurant in RestaurantManager's list; it defaults to 0 when no arguments were
     * given.
     */
    int position;
    public static final String TAG_FRAGMENT_NAME = "FragmentRestarauntView";
    public static final String TAG_POSITION = "position";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt(TAG_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_restarauntview, null);
        PrepareCard((MainActivity) getActivity());
        return v;
    }

    /**
     * When the manager has no restaurant at this position, the method changes nothing, so the
     * views keep their layout defaults and the title stays as it was.
     */
    public void PrepareCard(MainActivity activity) {
        currentrestaraunt = RestaurantManager.getInstance(activity).getRestaurantByPosition(position);
        if (currentrestaraunt != null) {
            updateTitle();

            TextView tdesc = (TextView) v.findViewById(R.id.descriptionText);

            ((TextView) v.findViewById(R.id.phoneText)).setText(currentrestaraunt.getPhonenumber());
            ((TextView) v.findViewById(R.id.adressText)).setText(currentrestaraunt.getAdress());

            ((TextView) v.findViewById(R.id.phoneText)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host must implement Callback. The cast runs only at tap time, so a host
                    // without it fails only when the number is tapped.
                    Callback callback = (FragmentRestarauntView.Callback) getActivity();
                    callback.callToRest((currentrestaraunt.getPhonenumber()));
                }
            });
            tdesc.setText(currentrestaraunt.getDescription());

            TextView tv = (TextView) v.findViewById(R.id.adressText);
            // Only the address and the description get the thin font; the phone text keeps the
            // layout's typeface.
            tv.setTypeface(activity.GetFontThin());
            tdesc.setTypeface(activity.GetFontThin());

            final ImageView imgview = (ImageView) v.findViewById(R.id.productimage);
            final ProgressBar mProgressBar = (ProgressBar) v.findViewById(R.id.progressbar_image);
            String url = currentrestaraunt.getImage();

            // Placeholder drawables cover three cases: while loading, for an empty URL and after a
            // failed load. The image is cached both in memory and on disk. RGB_565 stores two
            // bytes per pixel instead of four, which halves the memory of the decoded bitmap but
            // drops transparency.
            DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_plug)
                    .showImageForEmptyUri(R.drawable.ic_empty)
                    .showImageOnFail(R.drawable.ic_error)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            ImageLoader.getInstance().displayImage(url, imgview, displayImageOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // The bar is reset and shown before any progress updates arrive.
                    mProgressBar.setProgress(0);
                    mProgressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // The bar is hidden on both failure and success so it never stays on screen;
                    // on failure the error drawable takes the image's place.
                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    // The multiply is done in float first, so integer division cannot flatten the
                    // result to 0. Example: 300 of 1200 bytes gives round(25.0) = 25 percent.
                    mProgressBar.setProgress(Math.round(100.0f * current / total));
                }
            });
        }
    }

    /**
     * Implemented by the hosting activity to act on a tapped phone number, for example by placing
     * the call.
     */
    public interface Callback {
        public void callToRest(String phone);
    }

    /**
     * This relies on currentrestaraunt being non-null, so it is only reached after PrepareCard has
     * found a restaurant.
     */
    public void updateTitle() {
        ((MainActivity) getActivity()).updateTitle(currentrestaraunt.getName());
    }

    public static FragmentRestarauntView newInstance(String position) {
        FragmentRestarauntView fragmentRestarauntView = new FragmentRestarauntView();
        Bundle args = new Bundle();
        // parseInt throws NumberFormatException for a non-numeric string, so callers must pass
        // digits; for example, "3" stores 3.
        args.putInt(TAG_POSITION, Integer.parseInt(position));
        fragmentRestarauntView.setArguments(args);
        return fragmentRestarauntView;
    }
}
