/*
 * Shows a square ViewPager slideshow that pages forward on its own and pauses while the user drags
 * it. onCreateView inflates the layout, finds the pager and indicator, sizes both slideshow
 * layouts and installs the touch listener. runnable(size) builds a fresh Handler and Runnable that
 * step one page every ANIM_VIEWPAGER_DELAY ms and wrap after the last page. The stopSliding flag,
 * shared by the touch listener and the Runnable, gates every step. In this class the loop is
 * started only on ACTION_UP while products holds items.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Slider;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Product;
import fragments.com.incodemobile.delivery.delivery_android_2.R;

import java.util.List;

@SuppressWarnings("deprecation")
public class HomeFragment extends Fragment {
    public static final String ARG_ITEM_ID = "home_fragment";
    String message;
    AlertDialog alertDialog;
    public static final String PUB_STRING = "ID_KEY";

    private ViewPager mViewPager;
    PageIndicator mIndicator;
    TextView ProductCount;
    ImageView imgview;
    TextView priceText;
    String productID;
    private Handler handler;
    private Runnable animateViewPager;
    Product currentproduct;
    List<Product> products;
    RelativeLayout.LayoutParams params;
    RelativeLayout.LayoutParams params2;
    FragmentActivity activity;
    private static final long ANIM_VIEWPAGER_DELAY = 5000;
    private static final long ANIM_VIEWPAGER_DELAY_USER_VIEW = 10000;
    View v;
    boolean stopSliding = false;

    String url = "http://192.168.3.119:8080/imagesUrl.json";

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this.getActivity();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_home, container, false);
        findViewById(view);


        params2 = (RelativeLayout.LayoutParams) view.findViewById(R.id.img_slideshow_layout).getLayoutParams();
        params=(RelativeLayout.LayoutParams) view.findViewById(R.id.img_slideshow_layout2).getLayoutParams();
        // square slideshow sized to the shorter screen side
        int minimal;
        // For a 1080x1920 portrait display the width is smaller, so both layouts get height 1080;
        // a 1920x1080 landscape display picks heightPixels, also 1080.
        if (getResources().getDisplayMetrics().widthPixels < getResources().getDisplayMetrics().heightPixels) {
            minimal = getResources().getDisplayMetrics().widthPixels;
        } else {
            minimal = getResources().getDisplayMetrics().heightPixels;
        }
        params.height=minimal;
        params2.height=minimal;
        // params was read from img_slideshow_layout2 but is applied to the pager itself, so the
        // pager and the outer slideshow layout both take the computed height.
        view.findViewById(R.id.img_slideshow_layout).setLayoutParams(params2);
        mViewPager.setLayoutParams(params);
        mIndicator.setOnPageChangeListener(new PageChangeListener());
        mViewPager.setOnPageChangeListener(new PageChangeListener());
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops parent views from intercepting the gesture so horizontal drags reach the
                // pager; returning false below still lets the pager handle the event itself.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (products != null && products.size() != 0) {
                            stopSliding = false;
                            // Each ACTION_UP replaces handler and animateViewPager, then posts the
                            // first step after the 10-second user-view delay.
                            runnable(products.size());
                            handler.postDelayed(animateViewPager,
                                    ANIM_VIEWPAGER_DELAY_USER_VIEW);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // handler stays null until the first ACTION_UP, so the null check covers a
                        // drag on a fresh view; stopSliding makes only the first MOVE of a drag
                        // remove the callback.
                        if (handler != null && !stopSliding) {
                            stopSliding = true;
                            handler.removeCallbacks(animateViewPager);
                        }
                        break;
                }
                return false;
            }
        });
        return view;
    }


    private void findViewById(View v)
    {
        mViewPager = (ViewPager)v.findViewById(R.id.view_pager);
        // The indicator view in fragment_home must be a CirclePageIndicator, or this cast throws
        // ClassCastException.
        mIndicator = (CirclePageIndicator)v.findViewById(R.id.indicator);
    }

    public void runnable(final int size) {
        handler = new Handler();
        animateViewPager = new Runnable() {
            public void run() {
                if (!stopSliding) {
                    // With size 3, page 2 jumps to page 0 without the smooth flag, while page 0 or
                    // 1 scrolls smoothly to the next page.
                    if (mViewPager.getCurrentItem() == size - 1) {
                        mViewPager.setCurrentItem(0);
                    } else {
                        mViewPager.setCurrentItem(
                                mViewPager.getCurrentItem() + 1, true);
                    }
                    // Reposting through the field means that a later runnable() call swaps in the
                    // new Runnable and Handler for the next step.
                    handler.postDelayed(animateViewPager,
                            ANIM_VIEWPAGER_DELAY);
                }
            }
        };
    }

    private class  PageChangeListener implements ViewPager.OnPageChangeListener
    {

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE && products !=null)
            {

            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {

        }

        @Override
        public void onPageSelected(int position) {

        }

    }}
