/*
 * Loads the user's card discount in the background while a horizontal progress dialog counts three
 * steps. When the context is MainActivity and the DiscountManager's discount type is card, the
 * phone number is posted. The JSON reply then either stores a card number, URL and discount value
 * on that shared manager, or switches the card discount off and replaces its data with an empty
 * list. The dialog is created in onPreExecute, advanced by published steps and dismissed in
 * onPostExecute, which also refreshes the drawer's card view and notifies the manager's observers.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.AsyncTasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import fragments.com.incodemobile.delivery.delivery_android_2.MainActivity;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Discount;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.DiscountManager;
import fragments.com.incodemobile.delivery.delivery_android_2.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscountLoader extends AsyncTask<Void, Integer, Void> {


    private static final String TAG_SUCCESS = "success";
    private static final String TAG_ERROR = "error";
    private static final String TAG_DISCOUNT_CARD_NUMBER = "card_number";
    private static final String TAG_DISCOUNT = "discount";
    private static final String TAG_DISCOUNT_CARD_URL = "card_url";
    private Context ctx;
    private ProgressDialog spinner;

    /**
     * Discount type value for which doInBackground asks the server; any other type skips the
     * request.
     */
    private static final String TAG_DISCOUT_TYPE_CARD = "card";


    public DiscountLoader(Context ctx) {
        this.ctx = ctx;


    }

    @Override
    protected void onPreExecute() {
        // The dialog is built here on the UI thread before doInBackground starts, so
        // onProgressUpdate and onPostExecute can use it; its maximum of 3 matches the last step
        // published.
        spinner = new ProgressDialog(ctx);
        spinner.setMessage(ctx.getResources().getString(R.string.retrieve_message_text));
        spinner.setTitle(ctx.getResources().getString(R.string.save_setting_title));
        spinner.setIndeterminate(false);
        spinner.setMax(3);
        spinner.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        spinner.show();

        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // With any other context no step is published and the bar stays at 0 until the dialog is
        // dismissed.
        if ((ctx instanceof MainActivity) == true) {
            publishProgress(1);
            if (DiscountManager.getInstance(ctx).getDiscountType().equals(TAG_DISCOUT_TYPE_CARD))
                postData(((MainActivity) ctx).getPhone());
            // Steps 2 and 3 follow right after the request, or right after step 1 when no request
            // is made.
            publishProgress(2);
            publishProgress(3);
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Each publishProgress call here sends one value, so values[0] is the step just reached.
        spinner.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        ((MainActivity) ctx).updateDrawerCardView();
        DiscountManager.getInstance(ctx).notifyObservers();
        spinner.dismiss();
    }

    public void postData(String phone) {
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(ctx.getResources().getString(R.string.GetRequestURLValue));

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                    3);
            nameValuePairs.add(new BasicNameValuePair("application", "1"));
            nameValuePairs.add(new BasicNameValuePair("query", "discount"));
            nameValuePairs.add(new BasicNameValuePair("phone", phone));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            JSONObject jsonObject;
            HttpResponse tempResponse = httpclient.execute(httppost);
            tempResponse.getEntity();
            BufferedReader reader = new BufferedReader(new InputStreamReader(tempResponse.getEntity().getContent()));
            // Starting from null makes the text begin with "null", which the substring below strips off
            String response = null;
            String strTemp;
            while (null != (strTemp = reader.readLine())) {
                response += strTemp;
            }
            // An empty body leaves response null: there is no answer, so nothing changes.
            if (response == null) return;
            response = response.substring(4, response.length());

            jsonObject = new JSONObject(response);
            answer(jsonObject);
            Log.d("ResponceAnswer", response);


        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return on an empty body, releasing the
            // client's connections.
            httpclient.getConnectionManager().shutdown();
        }

    }

    private void answer(JSONObject jsonObject) throws JSONException {
        // Only 1 turns the card discount on. Any other number turns it off. A missing key throws
        // JSONException and a value that is not a whole number NumberFormatException, which
        // postData catches, leaving the manager unchanged.
        int success = Integer.parseInt(jsonObject.getString(TAG_SUCCESS));
        // error must be present or JSONException is thrown, but its value is not used.
        jsonObject.getString(TAG_ERROR);
        if (success == 1) {
            Integer discount = Integer.valueOf(jsonObject.getString(TAG_DISCOUNT));
            String cardNumber = jsonObject.getString(TAG_DISCOUNT_CARD_NUMBER);
            String cardUrl = jsonObject.getString(TAG_DISCOUNT_CARD_URL);
            DiscountManager.getInstance(ctx).setCardDiscount(true);
            DiscountManager.getInstance(ctx).setCardNumber(cardNumber);
            DiscountManager.getInstance(ctx).setCardUrl(cardUrl);
            Discount discountItem = new Discount();
            // The discount was read as a whole number before the card flag, number and URL were
            // set, so "5.5" leaves them all unchanged.
            discountItem.setDiscount(discount);
            // The card Discount carries only the server's value; both sum fields are set to 0.
            discountItem.setMax_sumDiscount(0);
            discountItem.setSum_discount(0);
            // This overload takes the Discount item, unlike the boolean one used above.
            DiscountManager.getInstance(ctx).setCardDiscount(discountItem);
        } else {
            // For example, success "0" or "2" turns the card off and replaces the discount list
            // with an empty one.
            DiscountManager.getInstance(ctx).setCardDiscount(false);
            DiscountManager.getInstance(ctx).setData(new ArrayList<Discount>());
        }

    }
}
