/*
 * Shows one product's detail card, chosen by an ID passed through newInstance, and lets the user
 * change how many of it are in the cart. onCreateView reads the ID and inflates a slideshow layout
 * when the product has more than one image, or a single-image layout otherwise. It then wires the
 * plus and minus buttons and calls PrepareCard, which fills the name, description, price, weight
 * and cart count. While registered with ProductManager, the fragment refreshes the count and price
 * on each notification once a product is loaded. Slideshow auto-scroll uses a Handler and a
 * self-reposting Runnable built by runnable(); touch moves pause it through the shared stopSliding
 * flag.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Fragments;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import fragments.com.incodemobile.delivery.delivery_android_2.Slider.CirclePageIndicator;
import fragments.com.incodemobile.delivery.delivery_android_2.Slider.ImageSlideAdapter;
import fragments.com.incodemobile.delivery.delivery_android_2.Slider.PageIndicator;
import fragments.com.incodemobile.delivery.delivery_android_2.util.Utils;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class FragmentProductView extends Fragment implements Observer{

	ListView listview;
	View v;

	private ViewPager mViewPager;
	PageIndicator mIndicator;

	/**
	 * Set by PrepareCard from productID and left null when the ID matches no product; the button
	 * listeners and update() test for that before using it.
	 */
	Product currentproduct;
	/**
	 * Created by runnable() and null until then, which is why the ACTION_MOVE branch checks it
	 * before removing callbacks.
	 */
	private Handler handler;

	// here you can set animation delay
	private static final long ANIM_VIEWPAGER_DELAY = 5000L;
	/**
	 * The pause after the user lifts a finger before auto-scroll resumes, twice the normal 5000 ms
	 * step.
	 */
	private static final long ANIM_VIEWPAGER_DELAY_USER_VIEW = 10000L;

    // stopping animation scrollbar when touching
    boolean stopSliding = false;

    // animating task
    private Runnable animateViewPager;

	/**
	 * Captured in onCreateView for the multi-image layout only; params is applied to the ViewPager
	 * later in PrepareCard, and params2 to the outer slideshow container.
	 */
	RelativeLayout.LayoutParams params;
	LinearLayout.LayoutParams params2;

    TextView priceText;
    ImageView imgview;

	public static final String ARG_ITEM_ID = "home_fragment";
	/**
	 * Bundle key under which newInstance stores the product ID and onCreateView reads it back.
	 */
	public static final String PUB_STRING = "ID_KEY";
	TextView ProductCount;
	public static final String TAG_FRAGMENT_NAME = "FragmentProductView";

	String message;
	AlertDialog alertDialog;
	FragmentActivity activity; // for alert-dialog

	String productID;

	/**
	 * Read by the touch listener to size the auto-scroll cycle; while it is null or empty, lifting
	 * a finger does not restart auto-scroll.
	 */
	List<Product> products;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this.getActivity();
		// Paired with deleteObserver in onDestroyView, so ProductManager notifications reach
		// update() only between these two callbacks.
		ProductManager.getInstance(this.getActivity()).addObserver(this);
	}

	public void onDestroyView() {
		super.onDestroyView();
		ProductManager.getInstance(this.getActivity()).deleteObserver(this);
	}

	@Override
	public void update(Observable observable, Object data) {
		// PrepareCard looks up priceText and ProductCount only when it finds the product, so this
		// early return keeps a notification from touching views that were never looked up.
		if (currentproduct == null) return;
		UpdateProductCount();
		updatePrice();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (getArguments() != null) {
			// The product ID stored by newInstance; it stays null when the fragment has no
			// arguments, and getByID is then called with null.
			productID = getArguments().getString(PUB_STRING);

		}

		// The image count picks the layout. PrepareCard repeats the same "> 1" test to decide
		// which views to use, so both tests must stay in step or it looks up views the inflated
		// layout lacks. An ID that resolves to no product gets the plain layout, left empty.
		if(ProductManager.getInstance(getActivity()).getByID(productID) != null
				&& ProductManager.getInstance(getActivity()).getByID(productID).getImages().size() > 1)
		{
			v = inflater.inflate(R.layout.fragment_home, null);
			params2 = (LinearLayout.LayoutParams) v.findViewById(R.id.img_slideshow_layout).getLayoutParams();
			params = (RelativeLayout.LayoutParams) v.findViewById(R.id.img_slideshow_layout2).getLayoutParams();
			// On phones the slideshow becomes a square whose side is the shorter screen dimension,
			// e.g. a 1080x1920 screen gives 1080 for both heights; other device types keep the
			// heights from the layout.
			if(((MainActivity)getActivity()).getDeviceType() == MainActivity.EDeviceType.EDT_PHONE)
			{
				int size = getResources().getDisplayMetrics().widthPixels < getResources().getDisplayMetrics().heightPixels ?
						getResources().getDisplayMetrics().widthPixels : getResources().getDisplayMetrics().heightPixels;
				params.height = size;
				params2.height = size;
				v.findViewById(R.id.img_slideshow_layout).setLayoutParams(params2);
			}

		}else
		{
			v = inflater.inflate(R.layout.fragment_productview_image, null);
		}
		// Looks up the pager and indicator; PrepareCard uses them only on the multi-image path,
		// which matches the layout that holds the slideshow.
		findViewById(v);

		v.findViewById(R.id.rise_up).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A tap does nothing until a product is loaded; otherwise it adds one unit
						// and refreshes the count label from CartManager.
						if (currentproduct == null) return;
						AddProductToCart();
						UpdateProductCount();
					}
				});

		v.findViewById(R.id.get_down).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Decrements only while the product's quantity is at least 1, so a tap at
						// 0 is ignored and the count is never pushed below zero.
						if (currentproduct != null && currentproduct.getQuantity() >= 1) {
							RemoveProductFromCart();
							UpdateProductCount();
						}
					}
				});

		MainActivity act = (MainActivity) this.getActivity();
		listview = (ListView) v.findViewById(R.id.listadd);

		// Must run after the inflate and findViewById above, because it reads v, mViewPager,
		// mIndicator and params.
		PrepareCard(act);

		return v;
	}

	/**
	 * Add card elements to main view
	 * 
	 * @param activity
	 *            - MainActivity
	 */
	public void PrepareCard(MainActivity activity) {

		// Re-resolves the product from productID on each call; everything below runs only if it is
		// found, so an unknown ID leaves the card's views as inflated.
		currentproduct = ProductManager.getInstance(getActivity()).getByID(
				productID);

		if (currentproduct != null) {
			// Get layout elements (texts)
			TextView tname = (TextView) v.findViewById(R.id.nameText);
			TextView tdesc = (TextView) v.findViewById(R.id.descriptionText);
			priceText = (TextView) v.findViewById(R.id.productprice);
			TextView weight = (TextView) v.findViewById(R.id.productweight);
			final ProgressBar mProgressBar = (ProgressBar) v.findViewById(R.id.progressbar_image);


			String url = currentproduct.getImage();

			if(currentproduct.getImages().size() > 1)
			{

				// image slider with page indicator
				mViewPager.setLayoutParams(params);
				// The pager gets the square params from onCreateView, an adapter over all image
				// URLs and a page listener on both the pager and the indicator; setViewPager binds
				// the indicator last, after the adapter is in place.
				ImageSlideAdapter adapter = new ImageSlideAdapter(getActivity(),
						currentproduct.getImages());
				mViewPager.setAdapter(adapter);
				mIndicator.setOnPageChangeListener(new PageChangeListener());
				mViewPager.setOnPageChangeListener(new PageChangeListener());

				// start animation when user touch viewPager
				mViewPager.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Stops parent views from taking over the horizontal swipe; returning
						// false below still lets the ViewPager process the event itself.
						v.getParent().requestDisallowInterceptTouchEvent(true);
						switch (event.getAction()) {
						case MotionEvent.ACTION_UP:
							// After a lift, runnable() builds a fresh handler and task for that
							// many pages, and the first step fires after 10000 ms.
							if(products != null && products.size() != 0) {
								// starts automatic scroll again when user let the viewPager
								stopSliding = false;
								runnable(products.size());
								handler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY_USER_VIEW);
							}
							break;

						case MotionEvent.ACTION_MOVE:
							// The first move of a drag sets stopSliding and drops the pending
							// step; later moves skip this because the flag is already set.
							if(handler != null && !stopSliding) {
								// stop the animation when user touch viewPager
								stopSliding = true;
								handler.removeCallbacks(animateViewPager);
							}
							break;
						}
						return false;
					}
				});
				mIndicator.setViewPager(mViewPager);

			}else
			{

				imgview = (ImageView) v.findViewById(R.id.productimage);
				// Setting options for loaders
				DisplayImageOptions doptions = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.ic_plug)
						.showImageForEmptyUri(R.drawable.ic_empty)
						.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
						.cacheOnDisk(true).considerExifParams(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();


				// The progress bar shows while the single image loads and hides on success or
				// failure; placeholder drawables stand in while loading, for an empty URL and on
				// error, and the image is cached in memory and on disk.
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
										  // Percentage of the bytes received so far, e.g. 30000 of
										  // 120000 gives 25.
										  mProgressBar.setProgress(Math.round(100.0f * current / total));
									  }
								  }
				);

			}

			ProductCount = (TextView) v.findViewById(R.id.productcount);

			tname.setText(currentproduct.getName());
			tdesc.setText(currentproduct.getDescription());
			// The shown price is the base price times DiscountManager's factor, rounded to 2
			// places by Utils.round, followed by the price suffix string; updatePrice repeats this
			// formula, so change both together.
			priceText.setText(Utils.round(currentproduct.getPrice() * DiscountManager.getInstance(activity).getProductDiscountView(), 2)
					+ getResources().getString(R.string.russian_price_value));
			// The weight line is filled only when the weight is non-empty, and reads as weight
			// name, colon, value, space, unit.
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

			// A product absent from the cart shows 0 directly; otherwise CartManager writes the
			// current count into the label.
			if (CartManager.getInstance(getActivity()).productContainsInCart(
					currentproduct)) {
				UpdateProductCount();
			} else {
				ProductCount.setText("0");
			}
		}
	}

	private void findViewById(View view) {
		mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
		mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
	}

	/**
	 * pager listener over indicator
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE && products != null) {
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
		}
	};

	/**
	 * Auto scroll the pager at the top of list when it be clicked and user
	 * touches the listener again when it has been stopped after clicking.
	 * 
	 * @param size
	 *            is the fixed number of the pager
	 */
	public void runnable(final int size) {
		// Only builds the task; nothing runs until a caller posts it. Each run advances one page
		// and reposts itself after 5000 ms while stopSliding is false. From the last page (size -
		// 1) it wraps to page 0, so with size 3 the pages cycle 0, 1, 2, 0. Once stopSliding is
		// set, the next run does not repost, which ends the chain.
		handler = new Handler();
		animateViewPager = new Runnable() {
			public void run() {
				if (!stopSliding) {
					if (mViewPager.getCurrentItem() == size - 1) {
						mViewPager.setCurrentItem(0);
					} else {
						mViewPager.setCurrentItem(
								mViewPager.getCurrentItem() + 1, true);
					}
					handler.postDelayed(animateViewPager,
							ANIM_VIEWPAGER_DELAY);
				}
			}
		};
	}


	/**
	 * Shows popup dialog with custom message
	 * 
	 * @param message
	 *            the text to display if having errors
	 * @param finish
	 *            to finish the current activities when clicking OK
	 */
	public void showAlertDialog(String message, final boolean finish) {
		// Built on the activity captured in onCreate and not cancelable, so only the OK button
		// closes it; when finish is true, that button also ends the hosting activity.
		alertDialog = new AlertDialog.Builder(activity).create();
		alertDialog.setMessage(message);
		alertDialog.setCancelable(false);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (finish) {
							activity.finish();
						}
					}
				});
		alertDialog.show();
	}

	public FragmentProductView() {
	}

	public static FragmentProductView newInstance(String title) {

		Bundle bundle = new Bundle();
		bundle.putString(PUB_STRING, title);
		// The given string is stored under PUB_STRING and onCreateView reads it as the product ID;
		// the empty public constructor above is the one the framework uses when it recreates the
		// fragment.
		FragmentProductView fr = new FragmentProductView();
		fr.setArguments(bundle);
		return fr;
	}

	// Add one product to the cart
	public void AddProductToCart() {
		// Acts on currentproduct without a null check; the click listeners guard against null
		// before calling this and RemoveProductFromCart.
		CartManager.getInstance(this.getActivity()).addProductToCart(
				currentproduct);
	}

	// Remove one product from cart
	public void RemoveProductFromCart() {
		CartManager.getInstance(this.getActivity())
				.decreaseQuantityProductFromCart(currentproduct);
	}

	// Update the product count
	public void UpdateProductCount() {
		// CartManager writes the product's count into ProductCount, so PrepareCard must have found
		// that label first.
		CartManager.getInstance(this.getActivity()).updateCurrentProductCount(
				ProductCount, currentproduct);
	}

	private void updatePrice() {
		// Same formula as in PrepareCard, run again on ProductManager notifications so a changed
		// discount shows without rebuilding the view.
		priceText.setText(Utils.round(
				currentproduct.getPrice()
						* DiscountManager.getInstance(getActivity())
								.getProductDiscountView(), 2)
				+ getResources().getString(R.string.russian_price_value));
	}

}
