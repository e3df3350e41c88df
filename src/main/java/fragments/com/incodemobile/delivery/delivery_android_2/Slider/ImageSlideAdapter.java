package fragments.com.incodemobile.delivery.delivery_android_2.Slider;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import fragments.com.incodemobile.delivery.delivery_android_2.R;
import fragments.com.incodemobile.delivery.delivery_android_2.util.Utils;

import java.util.List;

/**
 * Pages of the product image slideshow: one image page per URL, in list order. Each page is
 * loaded through Universal Image Loader when the pager asks for it.
 */
public class ImageSlideAdapter extends PagerAdapter {

    private Activity mActivity;
    private List<String> mImageUrls;
    private LayoutInflater mInflater;

    public ImageSlideAdapter(Activity activity, List<String> imageUrls) {
        this.mActivity = activity;
        this.mImageUrls = imageUrls;
        mInflater = LayoutInflater.from(activity);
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

        Utils.displayImage(mImageUrls.get(position), imageView, progressBar);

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
