/*
 * A dialog showing "about us" content: images from AboutUsManager and the info text of its first
 * entry. onCreateView has the manager fill a fresh list with image URLs, and the count picks the
 * layout. More than one URL gives an auto-cycling slider, exactly one gives a single ImageView
 * loaded by Universal Image Loader, and none collapses the image area to zero height. The image
 * area's height is half the shorter screen side. On a tablet, onResume narrows the window to half
 * the screen width and resizes the image area to match. createDemoSlider and demoSliderVisible
 * each fetch the URL list again instead of sharing a field.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Fragments;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import fragments.com.incodemobile.delivery.delivery_android_2.MainActivity;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.AboutUsManager;
import fragments.com.incodemobile.delivery.delivery_android_2.R;

import java.util.ArrayList;

public class FragmentSlideShow extends DialogFragment implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {
    public static final String TAG_FRAGMENT_NAME = "FragmentSlideShow";
    private SliderLayout mDemoSlider;
    private ProgressBar mProgressBar;
    private ImageView imageView;
    /**
     * Layout params of the image area, kept so that onResume can change its height after
     * onCreateView.
     */
    LinearLayout.LayoutParams params;

    View v;

    @Override
    public void onResume() {
        super.onResume();
        // The cast needs a MainActivity host; only tablets get the narrowed window.
        if (((MainActivity) getActivity()).getDeviceType() == MainActivity.EDeviceType.EDT_TABLET) {
            Window window = getDialog().getWindow();
            Point size = new Point();

            Display display = window.getWindowManager().getDefaultDisplay();
            display.getSize(size);

            int width = size.x;
            // Example: on a screen 1600 pixels wide, the window becomes 800 wide and the image
            // area 400 high, which is half the window width.
            window.setLayout((int) (width * 0.5), WindowManager.LayoutParams.WRAP_CONTENT);
            if (demoSliderVisible()) {
                params.height = (int) (0.5f * (float) width * 0.5f);
            }

            window.setGravity(Gravity.CENTER);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList<String> imageUrls = new ArrayList<>();

        // The list is handed to setImages to be filled, and its size then chooses the layout and
        // the image branch below.
        AboutUsManager.getInstance(getActivity()).setImages(imageUrls);

        if (imageUrls.size() > 1){
            v = inflater.inflate(R.layout.fragment_slideshow, null);
        }
        else {
            v = inflater.inflate(R.layout.fragment_slideshow_image,null);
        }

        params = (LinearLayout.LayoutParams) ((RelativeLayout) v.findViewById(R.id.slider_relative_layout)).getLayoutParams();

        int curWidth;
        // Uses the shorter screen side so the height does not depend on orientation. Example: on
        // 1080x1920 in either orientation, curWidth is 1080 and the height is 540.
        if (getResources().getDisplayMetrics().widthPixels < getResources().getDisplayMetrics().heightPixels) {
            curWidth = getResources().getDisplayMetrics().widthPixels;
        } else {
            curWidth = getResources().getDisplayMetrics().heightPixels;
        }

        params.height = (int) (0.5f * ((float) curWidth));

        // With no images, a height of 0 hides the image area while the about text still shows.
        if (demoSliderVisible()) {
            ((RelativeLayout) v.findViewById(R.id.slider_relative_layout)).setLayoutParams(params);
        } else {
            params.height = 0;
            ((RelativeLayout) v.findViewById(R.id.slider_relative_layout)).setLayoutParams(params);
        }

        // With zero URLs neither branch runs, so no image is loaded and mDemoSlider stays null.
        if (imageUrls.size() > 1) {
            mDemoSlider = (SliderLayout) v.findViewById(R.id.slider);
            createDemoSlider();
        }
        else if ( imageUrls.size() == 1)
        {
            imageView = (ImageView) v.findViewById(R.id.slider_image_view);
            mProgressBar = (ProgressBar) v.findViewById(R.id.progressbar_image);

            DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_plug)
                    .showImageForEmptyUri(R.drawable.ic_empty)
                    .showImageOnFail(R.drawable.ic_error)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new SimpleBitmapDisplayer())
                    .build();

            ImageLoader.getInstance().displayImage(imageUrls.get(0), imageView, displayImageOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    mProgressBar.setProgress(0);
                    mProgressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    // Progress in percent; for example, 300 of 1200 bytes gives 25.
                    mProgressBar.setProgress(Math.round(100.0f * current / total));
                }
            });
        }

        TextView textView = (TextView) v.findViewById(R.id.delivery_about_us);
        // Reads the first entry's info, so the manager's list must not be empty.
        textView.setText(AboutUsManager.getInstance(getActivity()).getArrayList().get(0).getInfo());

        return v;
    }

    @Override
    public void onStop() {
        // mDemoSlider is set only in the multi-image case, so the null check covers the
        // single-image and empty layouts. Stopping the cycle keeps the slider from advancing while
        // the dialog is stopped.
        if (mDemoSlider != null) {
            mDemoSlider.stopAutoCycle();
        }
        super.onStop();
    }

    /**
     * Required by the listener interfaces; slide clicks and page changes need no handling here.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Adds one DefaultSliderView per URL, scaled to fit, with the error drawable shown for an
     * empty URL. Each slide reports clicks to this fragment.
     */
    public void createDemoSlider() {
        ArrayList<String> url_arrays = new ArrayList<>();
       
        AboutUsManager.getInstance(getActivity()).setImages(url_arrays);
        
        for (String url : url_arrays) {
            DefaultSliderView defaultSliderView = new DefaultSliderView(getActivity());
            defaultSliderView.image(url)
                    .empty(R.drawable.ic_error)
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(this);
            mDemoSlider.addSlider(defaultSliderView);
        }
        // With one URL or none, cycling stops, the indicator is hidden and the touch listener is
        // cleared. With more, slides use the accordion transition, the layout's custom indicator
        // and a 4000 ms duration.
        if (url_arrays.size() <= 1) {
            mDemoSlider.stopAutoCycle();
            mDemoSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
            mDemoSlider.setOnTouchListener(null);
        } else {
            mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
            mDemoSlider.setCustomIndicator((PagerIndicator) v.findViewById(R.id.custom_indicator));
            mDemoSlider.setCustomAnimation(new DescriptionAnimation());
            mDemoSlider.setDuration(4000);
        }
    }

    /**
     * True when the manager supplies at least one image URL; it builds a fresh list on every call.
     */
    private boolean demoSliderVisible() {
        ArrayList<String> url_arrays = new ArrayList<>();

        AboutUsManager.getInstance(getActivity()).setImages(url_arrays);

        return url_arrays.size() != 0;
    }
}
