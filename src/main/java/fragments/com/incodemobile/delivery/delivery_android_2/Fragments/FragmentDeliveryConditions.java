/*
 * Shows delivery conditions from the first entry of InfoManager's list, with its name as a header
 * and its description as text, both in the host's thin font. On phones the header bar inside the
 * layout is collapsed, and the name goes to the activity title instead. onCreateView must run
 * first, since it sets the view and the entry that SetContent and updateTitle read.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import fragments.com.incodemobile.delivery.delivery_android_2.MainActivity;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Info;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.InfoManager;
import fragments.com.incodemobile.delivery.delivery_android_2.R;

public class FragmentDeliveryConditions extends DialogFragment {
    private MainActivity mActivity;
    private Info DeliveryInfo;

    private View mView;

    public static final String TAG_FRAGMENT_NAME = "FragmentDeliveryConditions";

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (MainActivity) activity;
    }

    /**
     * Fills the header and text from DeliveryInfo, and is skipped when there is no entry.
     */
    public void SetContent(){

        if (DeliveryInfo!=null) {
            ((TextView) mView.findViewById(R.id.deliveryconditionstext)).setText(DeliveryInfo.getDescription());
            ((TextView) mView.findViewById(R.id.deliveryconditionstext)).setTypeface(mActivity.GetFontThin());
            ((TextView) mView.findViewById(R.id.delyveryheader)).setText(DeliveryInfo.getName());
            ((TextView) mView.findViewById(R.id.delyveryheader)).setTypeface(mActivity.GetFontThin());

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_deliveryconditions, null);

        mView = v;


        // Takes index 0, so the list needs at least one entry at this point.
        DeliveryInfo = InfoManager.getInstance(mActivity).getArrayList().get(0);
        if (mActivity.getDeviceType() == MainActivity.EDeviceType.EDT_PHONE) {
            LinearLayout LinLay = (LinearLayout) v.findViewById(R.id.namebar);
            // INVISIBLE still keeps the bar's space, so its height is also set to 0 to remove it
            // from the layout.
            LinLay.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams params = LinLay.getLayoutParams();
            params.height = 0;
            LinLay.setLayoutParams(params);
            LinLay.requestLayout();

            updateTitle();

        }

            SetContent();




        return v;

    }


    /**
     * Needs DeliveryInfo, which is set in onCreateView.
     */
    public void updateTitle() {
        mActivity.updateTitle(DeliveryInfo.getName());
    }
}
