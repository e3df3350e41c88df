/*
 * Two-button dialog that asks for card or cash payment and passes the choice to the host
 * MainActivity through Callback. A click does not close it; closeFragment dismisses it.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import fragments.com.incodemobile.delivery.delivery_android_2.MainActivity;
import fragments.com.incodemobile.delivery.delivery_android_2.R;

public class FragmentDialogChoosePaymentMethod extends DialogFragment {

    public static final String TAG_FRAGMNET_NAME = "FragmentDialogChoosePaymentMethod";

    Button buttonCard;
    Button buttonCash;

    Callback callback;

    public interface Callback {
        void paymentMethodCard();
        void paymentMethodCash();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate. With any other host the callback stays null, and both buttons
        // do nothing.
        if (getActivity() instanceof MainActivity) callback = (MainActivity)getActivity();
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dialog_payment_method, container, false);
        buttonCard = (Button) v.findViewById(R.id.button_pay_method_card);
        buttonCash = (Button) v.findViewById(R.id.button_pay_method_cash);

        buttonCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) callback.paymentMethodCard();
            }
        });

        buttonCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) callback.paymentMethodCash();
            }
        });

        // A null listener still marks the root as clickable, so taps on empty parts of the dialog
        // are consumed instead of reaching the views below.
        v.setOnClickListener(null);
        return v;
    }

    public void closeFragment() {
        dismiss();
    }
}
