package fragments.com.incodemobile.delivery.delivery_android_2.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fragments.com.incodemobile.delivery.delivery_android_2.MainActivity;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Bonus;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.BonusManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.CartManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.ProductManager;
import fragments.com.incodemobile.delivery.delivery_android_2.R;
import fragments.com.incodemobile.delivery.delivery_android_2.util.Utils;

import java.util.Observable;
import java.util.Observer;

/**
 * Bonus detail page: name, description, image, the points collected against the points the bonus
 * costs, and its award. One button takes the bonus into the cart, another opens the product the
 * bonus is given for. It observes BonusManager, so the progress follows myNotify.
 */
public class FragmentBonusView extends Fragment implements Observer {

    public static final String TAG_FRAGMENT_NAME = "FragmentBonusView";
    public static final String TAG_BONUS_ID = "bonus_id";

    private View v;
    private TextView progressText;
    Bonus currentBonus;
    String bonusID;

    /**
     * Implemented by the host activity, which opens the product screen for that product id.
     */
    public interface CallbackFragmentBonusView {
        void showProductCartFromBonuses(String id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            bonusID = getArguments().getString(TAG_BONUS_ID);
        }
    }

    /**
     * The observer is registered here and removed in onDestroyView, so updates only reach a page
     * that has its views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_bonusview, container, false);
        PrepareCard((MainActivity) getActivity());
        BonusManager.getInstance(getActivity()).addObserver(this);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BonusManager.getInstance(getActivity()).deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        updateProgress();
    }

    public void PrepareCard(MainActivity activity) {
        // If no bonus has this id, the view stays as inflated.
        currentBonus = BonusManager.getInstance(activity).getByID(bonusID);
        if (currentBonus == null) {
            return;
        }
        TextView tname = (TextView) v.findViewById(R.id.bonus_name);
        TextView tdesc = (TextView) v.findViewById(R.id.bonus_description);
        TextView taward = (TextView) v.findViewById(R.id.bonus_award);
        progressText = (TextView) v.findViewById(R.id.bonus_progress_value);

        tname.setText(currentBonus.getName());
        tdesc.setText(currentBonus.getDescription());
        // A bonus fed without an award element has nothing to show there.
        if (currentBonus.getAward() == null || currentBonus.getAward().equals("")) {
            taward.setVisibility(View.GONE);
        } else {
            taward.setText(getResources().getString(R.string.bonus_award) + " " + currentBonus.getAward());
        }
        updateProgress();

        tname.setTypeface(activity.GetFontThin());
        tdesc.setTypeface(activity.GetFontThin());
        taward.setTypeface(activity.GetFontThin());
        progressText.setTypeface(activity.GetFontThin());

        ImageView imgview = (ImageView) v.findViewById(R.id.bonus_image);
        final ProgressBar mProgressBar = (ProgressBar) v.findViewById(R.id.bonus_image_progress);
        Utils.displayImage(currentBonus.getImage(), imgview, mProgressBar);

        v.findViewById(R.id.bonus_add_to_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddBonusToCart();
            }
        });

        // The product screen looks the product up in ProductManager, so the link is offered only
        // for a product that is there.
        final String productId = currentBonus.getProductId();
        View productButton = v.findViewById(R.id.bonus_show_product);
        if (productId != null && ProductManager.getInstance(activity).getByID(productId) != null) {
            productButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((CallbackFragmentBonusView) getActivity()).showProductCartFromBonuses(productId);
                }
            });
        } else {
            productButton.setVisibility(View.GONE);
        }
    }

    /**
     * CartManager shows its own notices: taken into the cart, or already there (one entry per
     * bonus), and it spends the points and calls BonusManager.myNotify, which refreshes this page.
     */
    public void AddBonusToCart() {
        CartManager.getInstance(getActivity()).addBonusToCart(currentBonus);
    }

    /**
     * Progress as "current/sum", as the bonus list shows it.
     */
    private void updateProgress() {
        if (currentBonus != null) {
            progressText.setText(getResources().getString(R.string.bonus_progress) + " "
                    + currentBonus.getCurrentValueBonus() + "/" + currentBonus.getSum());
        }
    }

    public static FragmentBonusView newInstance(String bonusId) {
        FragmentBonusView fragmentBonusView = new FragmentBonusView();
        Bundle args = new Bundle();
        args.putString(TAG_BONUS_ID, bonusId);
        fragmentBonusView.setArguments(args);
        return fragmentBonusView;
    }
}
