/*
 * Shows one product's detail card, chosen by an ID, and lets the user change how many of it are in
 * the cart; products with several images are shown in a SliderLayout. onCreateView reads the ID
 * and inflates the slider layout when the product has more than one image, or the single-image
 * layout otherwise. It then wires the plus and minus buttons and calls PrepareCard, which fills
 * the name, description, price, weight and count. createDemoSlider adds one slide per URL and
 * leaves auto-cycling stopped. Between onCreate and onDestroyView the fragment observes
 * ProductManager, and update() refreshes the count and price once a product is loaded.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Fragments;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import fragments.com.incodemobile.delivery.delivery_android_2.MainActivity;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Product;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.CartManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.DiscountManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.ProductManager;
import fragments.com.incodemobile.delivery.delivery_android_2.R;
import fragments.com.incodemobile.delivery.delivery_android_2.util.Utils;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class FragmentProductView2 extends Fragment implements Observer, BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {
    /**
     * Assigned only on the multi-image path, so it stays null for single-image products; onStop
     * checks for that.
     */
    private SliderLayout mDemoSlider;
    private ListView listview;
    private View v;
    private String name;

    TextView priceText;
    ImageView imgview;


    public String getName() {
        return name;
    }
    public static final String PUB_STRING = "ID_KEY";
    public static final String TAG_FRAGMENT_NAME = "FragmentProductView";

    String productID;
    TextView ProductCount;

    /**
     * Resolved by PrepareCard and left null for an unknown ID; the button listeners and update()
     * test for that before using it.
     */
    Product currentproduct = null;

    public boolean defaultTransition = true;
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with deleteObserver in onDestroyView, so notifications reach update() only
        // between these two callbacks.
        ProductManager.getInstance(this.getActivity()).addObserver(this);
    }

    public void onDestroyView() {
        super.onDestroyView();
        ProductManager.getInstance(this.getActivity()).deleteObserver(this);
    }

    public void UpdateProductCount() {
        // CartManager writes currentproduct's count into the label, so PrepareCard must already
        // have found ProductCount.
        CartManager.getInstance(this.getActivity()).updateCurrentProductCount(ProductCount, currentproduct);
    }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        if (getArguments() != null) {
            // The product ID stored by newInstance; it stays null when the fragment has no
            // arguments.
            productID = getArguments().getString(PUB_STRING);
        }

        // The image count picks the layout. PrepareCard repeats the "> 1" test to decide whether
        // to look up R.id.slider or R.id.productimage, so both tests must agree. An ID that
        // resolves to no product gets the plain layout, left empty.
        if(ProductManager.getInstance(getActivity()).getByID(productID) != null
                && ProductManager.getInstance(getActivity()).getByID(productID).getImages().size() > 1)
        {
            v = inflater.inflate(R.layout.fragment_productview, null);
        }else
        {
            v = inflater.inflate(R.layout.fragment_productview_image, null);
        }

        v.findViewById(R.id.rise_up).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){
                // A tap does nothing until a product is loaded; otherwise it adds one unit and
                // refreshes the count label.
                if (currentproduct == null) return;
                AddProductToCart();
                UpdateProductCount();
            }
        });

        v.findViewById(R.id.get_down).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){
                // Decrements only at quantity 1 or more, so a tap at 0 is ignored and the count
                // does not go below zero.
                if(currentproduct != null && currentproduct.getQuantity() >= 1) {
                    RemoveProductFromCart();
                    UpdateProductCount();
                }
            }
        });
        MainActivity act = (MainActivity) this.getActivity();
        listview = (ListView) v.findViewById(R.id.listadd);
        // Runs after inflation and listener setup because it looks up every card view inside v.
        PrepareCard(act);
        return v;
    }

    public void PrepareCard(MainActivity activity)
    {

        // Re-resolves the product from productID on each call; everything below runs only when it
        // is found, so an unknown ID leaves the views as inflated.
        currentproduct = ProductManager.getInstance(getActivity()).getByID(productID);
        if(currentproduct!=null){

            TextView tname = (TextView) v.findViewById(R.id.nameText);
            TextView tdesc = (TextView) v.findViewById(R.id.descriptionText);
            priceText = (TextView) v.findViewById(R.id.productprice);
            TextView weight = (TextView) v.findViewById(R.id.productweight);
            final ProgressBar mProgressBar = (ProgressBar) v.findViewById(R.id.progressbar_image);

            String url = currentproduct.getImage();

            if(currentproduct.getImages().size() > 1)
            {
                // R.id.slider exists in fragment_productview, which onCreateView inflated for this
                // same more-than-one-image case.
                mDemoSlider = (SliderLayout)v.findViewById(R.id.slider);
                createDemoSlider(currentproduct.getImages());
            }else {

                imgview = (ImageView) v.findViewById(R.id.productimage);


                DisplayImageOptions doptions = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.ic_plug)
                        .showImageForEmptyUri(R.drawable.ic_empty)
                        .showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
                        .cacheOnDisk(true).considerExifParams(true)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();
                // On the single-image path, placeholders stand in while loading, for an empty URL
                // and on failure, and the image is cached in memory and on disk; the progress bar
                // shows during loading and hides on completion or failure.
                ImageLoader.getInstance()
                        .displayImage(url, imgview, doptions, new SimpleImageLoadingListener(){
                                      @Override
                                      public void onLoadingStarted(String imageUri, View view) {
                                          mProgressBar.setProgress(0);
                                          mProgressBar.setVisibility(View.VISIBLE);
                                      }

                                      @Override
                                      public void onLoadingFailed(String imageUri, View view,
                                                                  FailReason failReason) {
                                          mProgressBar.setVisibility(View.GONE);
                                      }

                                      @Override
                                      public void onLoadingComplete(String imageUri, View view,
                                                                    Bitmap loadedImage) {
                                          mProgressBar.setVisibility(View.GONE);
                                      }
                                  }, new ImageLoadingProgressListener() {
                                      @Override
                                      public void onProgressUpdate(String imageUri, View view, int current,
                                                                   int total) {
                                          // Percentage of the bytes received so far, e.g. 45 of
                                          // 180 gives 25.
                                          mProgressBar.setProgress(Math.round(100.0f * current / total));
                                      }
                                  }
                        );

            }

            ProductCount = (TextView) v.findViewById(R.id.productcount);

            tname.setText(currentproduct.getName());
            tdesc.setText(currentproduct.getDescription());
            // The shown price is the base price times DiscountManager's factor, rounded to 2
            // places by Utils.round, plus the price suffix string; updatePrice uses the same
            // formula, so keep the two in step.
            priceText.setText(Utils.round(currentproduct.getPrice() * DiscountManager.getInstance(activity).getProductDiscountView(), 2)
                    + getResources().getString(R.string.russian_price_value));
            // The weight line is filled only for a non-empty weight, as weight name, colon, value,
            // space, unit.
            if(!(currentproduct.getWeight()).equals(""))
            {
                weight.setText(currentproduct.getWeightName() + ": " + currentproduct.getWeight() +
                        " " + currentproduct.getWeight_Value());
                weight.setTypeface(((MainActivity) getActivity()).GetFontThin());
            }

            TextView tv = (TextView) v.findViewById(R.id.nameText);
            tv.setTypeface(((MainActivity) getActivity()).GetFontThin());
            tdesc.setTypeface(((MainActivity) getActivity()).GetFontThin());
            priceText.setTypeface(((MainActivity) getActivity()).GetFontThin());

            // A product absent from the cart shows 0 directly; otherwise CartManager writes its
            // count into the label.
            if(CartManager.getInstance(getActivity()).productContainsInCart(currentproduct)) {
                UpdateProductCount();
            }else
            {
                ProductCount.setText("0");
            }
        }
    }

    // Add one product to the cart
    public void AddProductToCart() {
        // No null check here; the click listener tests currentproduct before calling this and
        // RemoveProductFromCart.
        CartManager.getInstance(this.getActivity()).addProductToCart(currentproduct);
    }

    // Remove one product from cart
    public void RemoveProductFromCart() {
        CartManager.getInstance(this.getActivity()).decreaseQuantityProductFromCart(currentproduct);
    }

    public static FragmentProductView2 newInstance(String title) {

        Bundle bundle = new Bundle();
        // The given string is stored under PUB_STRING, which onCreateView reads back as the
        // product ID.
        bundle.putString(PUB_STRING, title);
        FragmentProductView2 fr = new FragmentProductView2();
        fr.setArguments(bundle);
        return fr;
    }

    private void updatePrice() {
        // Same formula as in PrepareCard, run again on each ProductManager notification so a
        // changed discount shows without rebuilding the view.
        priceText.setText(Utils.round(
                currentproduct.getPrice()
                        * DiscountManager.getInstance(getActivity())
                        .getProductDiscountView(), 2)
                + getResources().getString(R.string.russian_price_value));
    }

    @Override
    public void update(Observable observable, Object data) {
        // PrepareCard looks up priceText and ProductCount only when the product exists, so this
        // return keeps notifications away from views that were never looked up.
        if (currentproduct == null) return;
        UpdateProductCount();
        updatePrice();
    }

    // Slider setup

    public void createDemoSlider(ArrayList<String> image_URL) {
        // Adds one slide per URL in list order; each slide is scaled to fit with CenterInside and
        // uses ic_error as its empty image.
        for (String url : image_URL) {

            DefaultSliderView mDemoSliderView = new DefaultSliderView(getActivity());
            // configure one slide
            mDemoSliderView
                    .image(url)
                    .empty(R.drawable.ic_error)
                    .setScaleType(BaseSliderView.ScaleType.CenterInside)
                    .setOnSliderClickListener(this);

            mDemoSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView slider) {

                        }
                    }
            );
            mDemoSlider.addSlider(mDemoSliderView);
        }
        // With at most one URL, the indicator is hidden, cycling is stopped and the current
        // slide's click listener is cleared.
        if(image_URL.size() <= 1)
        {

            mDemoSlider.stopAutoCycle();
            mDemoSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
            mDemoSlider.getCurrentSlider().setOnSliderClickListener(null);
        }
        else
        {
            // Several images get the accordion transformer, the custom indicator from the inflated
            // layout, the description animation and a 4000 ms duration.
            mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
            mDemoSlider.setCustomIndicator((PagerIndicator) v.findViewById(R.id.custom_indicator));
            mDemoSlider.setCustomAnimation(new DescriptionAnimation());
            mDemoSlider.setDuration(4000);
        }
        // Runs on both paths, so the slider is left with auto-cycling stopped once setup finishes.
        mDemoSlider.stopAutoCycle();

    }


    @Override
    public void onStop() {
        // mDemoSlider is null for single-image products because only the multi-image path assigns
        // it.
        if(mDemoSlider != null){
            mDemoSlider.stopAutoCycle();
        }
        super.onStop();

    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        String t = "sa" + mDemoSlider.toString();

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
    }
}
