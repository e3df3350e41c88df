/*
 * Shows the cart held by the CartManager singleton as a list of products and bonuses, with a
 * discount panel, a confirm button and a clear button, and can run embedded or as a dialog.
 * onCreateView picks an empty-cart layout or the list layout from the product and bonus counts,
 * and only the list layout sets up the adapter, buttons and panel fields that the other methods
 * use. Swipes and the clear button change the cart through CartAdapter, which calls back into
 * resetButtons and updateTextView. The discount panel's height is animated between 0 and 80 dp,
 * and discountLayoutVisible stops show and hide from repeating. The fragment observes CartManager
 * from onCreate to onDestroyView, and on tablets it closes itself once the cart is emptied.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Fragments;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.timroes.android.listview.EnhancedListView;

import fragments.com.incodemobile.delivery.delivery_android_2.Adapters.CartAdapter;
import fragments.com.incodemobile.delivery.delivery_android_2.DrawerDisable;
import fragments.com.incodemobile.delivery.delivery_android_2.MainActivity;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Item;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Product;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.CartManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.DiscountManager;
import fragments.com.incodemobile.delivery.delivery_android_2.R;
import fragments.com.incodemobile.delivery.delivery_android_2.util.Utils;

import java.util.Observable;
import java.util.Observer;

/**
 * The CartAdapter.Callback methods resetButtons and updateTextView are how the adapter reports
 * cart changes back here, and the Observer side receives notifications from CartManager.
 */
public class FragmentCart extends DialogFragment implements CartAdapter.Callback, Observer {
    public static final String TAG_FRAGMENT_NAME = "FragmentCart";

    /**
     * Host activity, set in onAttach and used both as context and as the order-form callback.
     */
    private MainActivity mActivity;

    /**
     * Tablet-only total line. It stays null on phones and is cleared on dismiss, and
     * updateCountSum checks for that before writing to it.
     */
    private TextView tabletCartCountSum;

    private TextView realPrice, discountValue;

    private EnhancedListView listView;

    private LinearLayout linearLayout;

    private Button confirm;

    private Button clear;

    private CartAdapter mAdapter;

    LayoutInflater inflater;

    Bundle savedInstanceState;
    
    ViewGroup container;

    /**
     * Layout params of the discount panel, read once in onCreateView. updateDiscount changes their
     * height on every animation frame.
     */
    private ViewGroup.LayoutParams params;

    private CallbackFragmentCart callbackFragmentCart;

    /**
     * Implemented by the host activity: onAttach assigns the MainActivity to this type, so
     * MainActivity must implement it. It receives the number of products when the order is
     * confirmed.
     */
    public interface CallbackFragmentCart {
        public void showFragmentForm(int sizeOfCart);

    }

    /**
     * True from the start of a show animation until a hide animation is started.
     * showDiscountLayout and hideDiscountLayout check it, so each one only runs from the opposite
     * state.
     */
    private boolean discountLayoutVisible =  false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On phones the host must also implement DrawerDisable, and the drawer is turned off while
        // the cart is showing.
        if (((MainActivity) getActivity()).getDeviceType() == MainActivity.EDeviceType.EDT_PHONE) { ((DrawerDisable) getActivity()).drawerDisable(); }
        // From here on, update() runs on each CartManager notification until onDestroyView
        // unsubscribes.
        CartManager.getInstance(getActivity()).addObserver(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (MainActivity) activity;
        callbackFragmentCart = mActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater=inflater;
        this.container=container;
        this.savedInstanceState=savedInstanceState;

        final CartManager cartManager = CartManager.getInstance(getActivity());
        View v;

        // Counts of zero or below mean the cart is empty. In this branch mAdapter, listView,
        // linearLayout, params, confirm and clear stay null, so the methods that use them require
        // the cart to have been non-empty when the view was built.
        if (cartManager.getProductsCount() <= 0 && cartManager.getBonusesCount() <= 0) { //empty cart
            v = inflater.inflate(R.layout.fragment_empty_cart,container,false);
            Toast toast = Toast.makeText(getActivity(), R.string.bug_empty,Toast.LENGTH_SHORT);
            toast.show();
        }
        else {  //not empty cart

            mAdapter = new CartAdapter(mActivity, cartManager.getProducts(), cartManager.getBonuses(), this);
            v = inflater.inflate(R.layout.fragment_cart,null);
            listView = (EnhancedListView) v.findViewById(R.id.list);
            linearLayout = (LinearLayout) v.findViewById(R.id.discount_layout);
            // Kept as the same object, so the animator can resize the panel by editing its height.
            params = linearLayout.getLayoutParams();
            if (mActivity.getDeviceType() == MainActivity.EDeviceType.EDT_TABLET){
                tabletCartCountSum = (TextView) v.findViewById(R.id.text_buy);
                // The label is the cart sum multiplied by DiscountManager's price factor, passed
                // to Utils.round with 2 and followed by the currency string. For example, a sum of
                // 1000 and a factor of 0.9 give 900.0.
                tabletCartCountSum.setText(getActivity().getResources().getString(R.string.count_sum_tablet_cart)
                        + Utils.round(cartManager.getCountSum()*DiscountManager.getInstance(mActivity).getPriceFactor(), 2) + getActivity().getResources().getString(R.string.russian_price_value));
            }


            realPrice = (TextView) v.findViewById(R.id.real_price);
            discountValue = (TextView) v.findViewById(R.id.information_discount);

            listView.setAdapter(mAdapter);
            listView.setDismissCallback(new EnhancedListView.OnDismissCallback() {
                @Override
                public EnhancedListView.Undoable onDismiss(EnhancedListView listView, int position) {

                    // The item type picks the list to remove from: Products go through
                    // removeProduct, and any other item is treated as a bonus.
                    Item item = mAdapter.getItem(position);
                    if (item instanceof Product) {
                        mAdapter.removeProduct(position);

                    } else {
                        mAdapter.removeBonus(position);
                    }

                    mAdapter.notifyDataSetChanged();
                    // Checked after the removal. When the last item is gone, the buttons and panel
                    // are hidden, the adapter's items are reset and a tablet dialog is closed.
                    if (cartManager.getProductsCount() == 0 && cartManager.getBonusesCount() == 0) {
                        resetButtons();
                        mAdapter.resetItems();
                        if (mActivity.getDeviceType() == MainActivity.EDeviceType.EDT_TABLET) {
                            cancelFragment();
                        }

                    }

                    // The removal has already been applied, and the returned undo leaves it in
                    // place.
                    return new EnhancedListView.Undoable() {
                        @Override
                        public void undo() {

                        }
                    };
                }
            });
            listView.setSwipingLayout(R.id.swiping_layout);
            listView.enableSwipeToDismiss();

            confirm = (Button) v.findViewById(R.id.confirm_order);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Below the minimum, the toast shows the minimum sum between two text pieces.
                    // Otherwise the host opens the order form with the product count, which leaves
                    // bonuses out.
                    if (!cartManager.readyToBuy()) {
                        Toast.makeText(mActivity, getResources().getString(R.string.cart_min_sum_to_order_1) + " " + cartManager.getMinSum() + " " +
                                getResources().getString(R.string.cart_min_sum_to_order_2), Toast.LENGTH_SHORT).show();
                    } else {
                        callbackFragmentCart.showFragmentForm(mAdapter.getProductCount());
                    }
                }
            });

            clear = (Button) v.findViewById(R.id.clear_all);
            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Empties the cart through the adapter, then hides the buttons and panel. On
                    // tablets the fragment is closed as well.
                    mAdapter.removeAll();
                    resetButtons();
                    Toast toast = Toast.makeText(getActivity(), R.string.bug_empty, Toast.LENGTH_SHORT);
                    toast.show();
                    if (mActivity.getDeviceType() == MainActivity.EDeviceType.EDT_TABLET) { cancelFragment(); }

                }
            });

        }
        // consume clicks so they don't reach the views underneath
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        return v;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the subscription made in onCreate, so update() is not called for a view that is
        // gone.
        CartManager.getInstance(getActivity()).deleteObserver(this);
    }

    /**
     * Animates the discount panel's height over 500 ms. ofInt gets three values: the current
     * height, StartHeight and EndHeight. The height therefore goes from where it is now, through
     * StartHeight, to EndHeight; showing from hidden where 80 dp comes to 240 px runs 0, 0, 240.
     * The flag is set to true here in both directions, and hideDiscountLayout sets it back
     * afterwards.
     */
    public void updateDiscount(final int StartHeight, final int EndHeight) {

        ValueAnimator anim = ValueAnimator.ofInt(params.height, StartHeight, EndHeight);
        anim.setDuration(500);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.height = (Integer) animation.getAnimatedValue();
                // Editing the height field alone does not re-measure the panel, so a layout pass
                // is requested on each frame.
                linearLayout.requestLayout();
            }
        });
        AnimatorSet animSet = new AnimatorSet();
        discountLayoutVisible = true;
        animSet.play(anim);
        animSet.start();
    }

    /**
     * Runs after onCreateView, so the discount texts exist whenever the same non-empty check
     * passes here. With a non-zero discount the panel is shown and filled.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);

        CartManager cartManager = CartManager.getInstance(getActivity());
        if (cartManager.getProductsCount() > 0 || cartManager.getBonusesCount() > 0) {
            if (DiscountManager.getInstance(getActivity()).getDiscount() != 0) {

                showDiscountLayout();

                int countSum = CartManager.getInstance(getActivity()).getCountSum();
                int discount = DiscountManager.getInstance(getActivity()).getDiscount();
                // The cast makes the division fractional: a sum of 1250 at 7 percent gives 87.5
                // rather than the integer 87.
                double discount_sum = Utils.round((double) countSum * discount / 100., 2);

                // updateTextView checks again and calls showDiscountLayout, which does nothing now
                // that the flag is set.
                updateTextView(countSum, discount, discount_sum);
            }
        }
    }

    @Override
    public void resetButtons() {
        if (((MainActivity) getActivity()).getDeviceType() == MainActivity.EDeviceType.EDT_TABLET) { dismiss(); }
        hideDiscountLayout();
        confirm.setVisibility(View.GONE);
        clear.setVisibility(View.GONE);
        Toast toast = Toast.makeText(getActivity(), R.string.bug_empty,Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void updateTextView(int realPrice, int discount, double discount_sum) {

        CartManager cartManager = CartManager.getInstance(getActivity());

        if(cartManager.getProductsCount() > 0) {
            if (DiscountManager.getInstance(getActivity()).getDiscount() != 0) {
                showDiscountLayout();
                this.realPrice.setText(String.valueOf(realPrice) + " Р.");
                // Shows the percentage with the discount amount in brackets after the label; for
                // example, 10 and 125.0 give "10% (125.0)".
                discountValue.setText("Скидка " + discount + "% " + "(" + discount_sum + ")");
            } else {
                hideDiscountLayout();
            }
        } else {
            hideDiscountLayout();
        }
    }

    /**
     * Acts only when the panel is hidden, growing it from 0 to 80 dp.
     */
    private void showDiscountLayout() {
        if (!discountLayoutVisible) {
            int startHeight = 0;
            int endHeight = dpToPx(80);
            updateDiscount(startHeight, endHeight);
        }
    }

    /**
     * Acts only when the panel is visible, shrinking it from 80 dp to 0 and clearing the flag
     * after the animation starts.
     */
    private void hideDiscountLayout() {
        if (discountLayoutVisible) {
            int startHeight = dpToPx(80);
            int endHeight = 0;
            updateDiscount(startHeight, endHeight);
            discountLayoutVisible = false;
        }
    }

    /**
     * Scales by the horizontal dots per inch over the 160 dpi baseline and rounds; with xdpi 320,
     * 80 dp gives 160 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(getString(R.string.cart));
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        tabletCartCountSum = null;
    }


    /**
     * Clears the label before dismiss, so it is gone even before the dismiss callback runs.
     */
    public void cancelFragment() {
        tabletCartCountSum = null;
        dismiss();
    }

    /**
     * Recomputes the tablet total with the same formula as onCreateView. It does nothing on phones
     * or once the label has been cleared.
     */
    public void updateCountSum() {
        if (mActivity.getDeviceType() == MainActivity.EDeviceType.EDT_TABLET && tabletCartCountSum != null) {
            tabletCartCountSum.setText(getActivity().getResources().getString(R.string.count_sum_tablet_cart)
                   + Utils.round(CartManager.getInstance(mActivity).getCountSum() * DiscountManager.getInstance(mActivity).getPriceFactor(), 2) + getActivity().getResources().getString(R.string.russian_price_value));
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        mAdapter.resetItems();
        confirm.setVisibility(View.GONE);
        clear.setVisibility(View.GONE);
        Toast toast = Toast.makeText(mActivity, R.string.bug_empty,Toast.LENGTH_SHORT);
        toast.show();
        if (mActivity.getDeviceType() == MainActivity.EDeviceType.EDT_TABLET) { cancelFragment(); }
    }
}
