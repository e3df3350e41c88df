package fragments.com.incodemobile.delivery.delivery_android_2.Slider;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import fragments.com.incodemobile.delivery.delivery_android_2.R;

import java.util.List;

/**
 * Pages of the product image slideshow: one image page per URL, in list order. Each page is
 * loaded through Universal Image Loader when the pager asks for it.
 */
public class ImageSlideAdapter extends PagerAdapter {

    private Activity mActivity;
    private List<String> mImageUrls;
    private LayoutInflater mInflater;
    private DisplayImageOptions mOptions;

    public ImageSlideAdapter(Activity activity, List<String> imageUrls) {
        this.mActivity = activity;
        this.mImageUrls = imageUrls;
        mInflater = LayoutInflater.from(activity);
        // Same placeholders and caching as the single product image.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_plug)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        return mImageUrls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mInflater.inflate(R.layout.slide_image, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.slide_image);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.slide_progress);

        ImageLoader.getInstance().displayImage(mImageUrls.get(position), imageView, mOptions, new SimpleImageLoadingListener() {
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

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * instantiateItem returns the page view itself, so the key and the view are the same object.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
