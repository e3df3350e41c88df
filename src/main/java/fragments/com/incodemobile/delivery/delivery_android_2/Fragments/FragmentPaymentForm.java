package fragments.com.incodemobile.delivery.delivery_android_2.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import fragments.com.incodemobile.delivery.delivery_android_2.MainActivity;
import fragments.com.incodemobile.delivery.delivery_android_2.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Card payment form for the order total. It posts the amount and the card details to the payment
 * gateway at R.string.PaymentURL. When the gateway answers paid, the gateway's order id goes to
 * the host's payByCardRetrieveOrder, which sends the order; otherwise the gateway's refusal is
 * shown and nothing is sent. Phones add it to the back stack, tablets show it as a dialog.
 */
public class FragmentPaymentForm extends DialogFragment {

    public static final String TAG_FRAGMENT_NAME = "FragmentPaymentForm";
    private static final String TAG_AMOUNT = "amount";

    // Gateway request fields and answer keys.
    private static final String TAG_CARD_NUMBER = "card_number";
    private static final String TAG_CARD_EXP = "card_exp";
    private static final String TAG_CARD_CVC = "card_cvc";
    private static final String TAG_PAID = "paid";
    private static final String TAG_ORDER_ID = "order_id";
    private static final String TAG_MESSAGE = "message";

    private MainActivity mActivity;
    private Callback callback;
    private String amount;
    private View v;
    private EditText cardNumber;
    private EditText cardExp;
    private EditText cardCvc;
    InputMethodManager imgr;

    /**
     * Implemented by the host activity, which sends the order marked as paid by card.
     */
    public interface Callback {
        void payByCardRetrieveOrder(String order);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (MainActivity) activity;
        callback = (Callback) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            amount = getArguments().getString(TAG_AMOUNT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_payment_form, container, false);
        imgr = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getDialog() != null) {
            getDialog().setTitle(R.string.payment_title);
        }

        ((TextView) v.findViewById(R.id.payment_amount)).setText(getResources().getString(R.string.payment_amount)
                + " " + amount + getResources().getString(R.string.russian_price_value));
        cardNumber = (EditText) v.findViewById(R.id.payment_card_number);
        cardExp = (EditText) v.findViewById(R.id.payment_card_exp);
        cardCvc = (EditText) v.findViewById(R.id.payment_card_cvc);

        v.findViewById(R.id.payment_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String number = cardNumber.getText().toString().trim();
                String exp = cardExp.getText().toString().trim();
                String cvc = cardCvc.getText().toString().trim();
                if (number.length() == 0 || exp.length() == 0 || cvc.length() == 0) {
                    showMessage(mActivity.getResources().getString(R.string.payment_fill_card));
                } else {
                    // The gateway takes a whole amount; the total arrives rounded to two places,
                    // e.g. "449.5" is sent as 450.
                    String wholeAmount = String.valueOf(Math.round(Double.parseDouble(amount)));
                    new PaymentTask().execute(wholeAmount, number, exp, cvc);
                }
            }
        });
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        imgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * On phones the form is closed through the activity's back handling. On tablets it is
     * dismissed as a dialog.
     */
    public void closeFragment() {
        if (mActivity.getDeviceType() == MainActivity.EDeviceType.EDT_PHONE) {
            mActivity.onBackPressed();
        } else {
            dismiss();
        }
    }

    private void showMessage(String message) {
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.payment_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Posts amount, card_number, card_exp and card_cvc to the gateway and reads its JSON answer:
     * {"paid": ..., "order_id": ..., "message": ...}. The answer is null when the gateway could
     * not be reached or did not answer with JSON.
     */
    private class PaymentTask extends AsyncTask<String, Void, JSONObject> {

        private ProgressDialog spinner;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            spinner = new ProgressDialog(mActivity);
            spinner.setMessage(mActivity.getResources().getString(R.string.payment_progress));
            spinner.setIndeterminate(true);
            spinner.setCancelable(false);
            spinner.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(mActivity.getResources().getString(R.string.PaymentURL));
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
                nameValuePairs.add(new BasicNameValuePair(TAG_AMOUNT, params[0]));
                nameValuePairs.add(new BasicNameValuePair(TAG_CARD_NUMBER, params[1]));
                nameValuePairs.add(new BasicNameValuePair(TAG_CARD_EXP, params[2]));
                nameValuePairs.add(new BasicNameValuePair(TAG_CARD_CVC, params[3]));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                HttpResponse response = httpclient.execute(httppost);
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                StringBuilder answer = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    answer.append(line);
                }
                reader.close();
                Log.d("PaymentAnswer", answer.toString());
                return new JSONObject(answer.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject answer) {
            super.onPostExecute(answer);
            spinner.dismiss();
            if (answer != null && answer.optBoolean(TAG_PAID, false)) {
                callback.payByCardRetrieveOrder(answer.optString(TAG_ORDER_ID));
            } else if (answer == null) {
                showMessage(mActivity.getResources().getString(R.string.payment_error));
            } else {
                String message = answer.optString(TAG_MESSAGE);
                showMessage(message.length() > 0 ? message : mActivity.getResources().getString(R.string.payment_refused));
            }
        }
    }

    /**
     * The amount travels in the arguments bundle, so it survives the fragment being re-created.
     */
    public static FragmentPaymentForm newInstance(String amount) {
        FragmentPaymentForm fragmentPaymentForm = new FragmentPaymentForm();
        Bundle args = new Bundle();
        args.putString(TAG_AMOUNT, amount);
        fragmentPaymentForm.setArguments(args);
        return fragmentPaymentForm;
    }
}
