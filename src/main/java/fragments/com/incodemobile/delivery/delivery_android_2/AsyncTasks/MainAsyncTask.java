/*
 * Loads the app's startup data on a background thread and reports whether loading failed. Product,
 * bonus, info, restaurant, event, discount and about-us data are fetched in that fixed order, each
 * by a parser that fills a manager singleton, and each step sits in its own try block so one
 * failure does not stop the rest. Bonus balances and card discounts need extra form POSTs that
 * carry the user's phone, and the discount branch depends on a discount type fetched just before
 * it. Only the product step can set an error message, which is handed to the hosting activity's
 * callback when the task ends; null means no error was recorded.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.AsyncTasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;

import fragments.com.incodemobile.delivery.delivery_android_2.FullscreenActivity;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Discount;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.AboutUsManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.BonusManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.CartManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.DiscountManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.EventManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.InfoManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.ProductManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.RestaurantManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Parser.AboutUsParser;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Parser.BonusParser;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Parser.DiscountParser;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Parser.EventParser;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Parser.InfoParser;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Parser.Parser;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Parser.ProductParser;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Parser.RestaurantParser;
import fragments.com.incodemobile.delivery.delivery_android_2.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Context passed in must be a FullscreenActivity that also implements AsyncTaskCallback,
 * because doInBackground and onPostExecute cast it to both types.
 */
public class MainAsyncTask extends AsyncTask<Void, Integer, Void> {

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Five matches the five publishProgress calls, valued 1 to 5; the event and discount steps
        // do not publish progress of their own.
        progressBar.setMax(5);
    }

    Context ctx;
    /**
     * Stays null unless the product step fails, and onPostExecute passes it on as is, so null
     * tells the callback that loading went through.
     */
    String message;
    ProgressBar progressBar;

    public MainAsyncTask(Context context, ProgressBar progressBar1) {
        ctx = context;
        progressBar = progressBar1;
    }

    private ProgressDialog spinner;

    private static final String TAG_DISCOUNT_TYPE = "discount_type";
    private static final String TAG_SUCCESS = "success";
    /**
     * Compared against the type stored in DiscountManager to pick the sum-based discount branch;
     * the "card" value picks the phone-based card branch.
     */
    public static final String TAG_DISCOUNT_TYPE_OUTSUM = "outsum";
    private static final String TAG_DISCOUT_TYPE_CARD = "card";
    private static final String TAG_ERROR = "error";
    private static final String TAG_COUNTER = "counter";
    private static final String TAG_ID = "bonus_id";
    private static final String TAG_COUNT = "count";
    private static final String TAG_BONUSES = "bonuses";
    private static final String TAG_SUM = "sum";
    private static final String TAG_AWARD = "award";
    private static final String TAG_DISCOUNT = "discount";
    private static final String TAG_DISCOUNT_CARD_NUMBER = "card_number";
    private static final String TAG_DISCOUNT_CARD_URL = "card_url";

    @Override
    protected Void doInBackground(Void... params) {

        //ProductManager

        try {
            ProductManager productManager = ProductManager.getInstance(ctx);
            Parser parser = new ProductParser(ctx.getResources().getString(R.string.ProductsURL), productManager);
            parser.parse();
            // A null product list counts as a failed load, and the connectivity probe then decides
            // whether to blame the server or the device's internet connection.
            if (productManager.getArrayList() == null) {
                if (internetAvailable())
                    message = ctx.getResources().getString(R.string.exit_message_server_error);
                else message = ctx.getResources().getString(R.string.exit_message_internet_error);
            }

        } catch (Throwable e) {
            // Any exception or error thrown while loading products is reported as a server error,
            // without the connectivity check.
            message = ctx.getResources().getString(R.string.exit_message_server_error);
        }
        publishProgress(1);

        //BonusManager
        try {
            BonusManager bonusManager = BonusManager.getInstance(ctx);
            Parser parser = new BonusParser(ctx.getResources().getString(R.string.BonusesURL), bonusManager);
            parser.parse();
            // Runs after the bonus parse because postData does nothing while the bonus list is
            // null, and answer() looks bonuses up by ID in that list.
            postData(((FullscreenActivity) ctx).getPhone());
        } catch (Throwable e) {
        }
        publishProgress(2);

        //InfoMenager
        try {
            InfoManager infoManager = InfoManager.getInstance(ctx);
            Parser parser = new InfoParser(ctx.getResources().getString(R.string.InfoURL), infoManager);
            parser.parse();

        } catch (Throwable e) {
        }
        publishProgress(3);

        //RestarantsManager
        try {
            RestaurantManager restaurantManager = RestaurantManager.getInstance(ctx);
            Parser parser = new RestaurantParser(ctx.getResources().getString(R.string.RestaurantsURL), restaurantManager);
            parser.parse();
        } catch (Throwable e) {
        }
        publishProgress(4);

        //EventManager
        try {
            EventManager eventManager = EventManager.getInstance(ctx);
            Parser parser = new EventParser(ctx.getResources().getString(R.string.EventsURL), eventManager);
            parser.parse();
        } catch (Throwable e) {
        }

        //DiscountManager
        try {
            // Must run before the comparison below because it stores the type in DiscountManager,
            // and only when the server reports success; if the stored type is null, the equals
            // call throws and the catch skips both discount branches.
            getDiscountType();

            if (DiscountManager.getInstance(ctx).getDiscountType().equals(TAG_DISCOUNT_TYPE_OUTSUM)) {
                //DiscountManager
                DiscountManager discountManager = DiscountManager.getInstance(ctx);
                Parser parser = new DiscountParser(ctx.getResources().getString(R.string.DiscountURL), discountManager);
                parser.parse();
            } else if (DiscountManager.getInstance(ctx).getDiscountType().equals(TAG_DISCOUT_TYPE_CARD)) {
                postDataDiscount(((FullscreenActivity) ctx).getPhone());
            }

        } catch (Throwable e) {
        }

        // About US
        try {
            AboutUsManager aboutUsManager = AboutUsManager.getInstance(ctx);
            Parser parser = new AboutUsParser(ctx.getResources().getString(R.string.AboutUS), aboutUsManager);
            parser.parse();
        } catch (Throwable e) {
        }
        // Published only after the about-us step, so the bar reaches its maximum of 5 only at the
        // end of loading.
        publishProgress(5);

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Runs on the UI thread with the single value from publishProgress, so it is the one place
        // in the task that touches the progress bar.
        progressBar.setProgress(values[0]);
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        ((AsyncTaskCallback) ctx).updateDrawer(message);
    }

    /**
     * POSTs application and query fields to the shared request URL, reads the body line by line,
     * and stores the returned discount type through answerDiscountType.
     */
    private void getDiscountType() {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(ctx.getResources().getString(R.string.GetRequestURLValue));
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("application", "1"));
            nameValuePairs.add(new BasicNameValuePair("query", "discount_type"));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            response.getEntity();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            String strTemp;
            strTemp = null;
            String result = null;
            // Lines are joined without separators; since result starts as null, the first
            // concatenation begins with the text "null".
            while (null != (strTemp = bufferedReader.readLine())) {
                result = result + strTemp;
            }
            // Cuts off the leading "null" that the loop adds, so a body of {"success":"1"} becomes
            // "null{"success":"1"}" and then parses back to the original object; an empty body
            // leaves result null, and the NullPointerException reaches the caller's Throwable
            // catch.
            result = result.substring(4, result.length());
            JSONObject jsonObject = new JSONObject(result);
            answerDiscountType(jsonObject);
            Log.d("ResponceAnswer", result);
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Frees the client's connections whether the request succeeded or threw.
            httpclient.getConnectionManager().shutdown();
        }
    }

    private void answerDiscountType(JSONObject json) throws JSONException {

        // The success flag arrives as a string; a non-numeric value throws NumberFormatException
        // rather than JSONException, so it escapes this method's catch clauses.
        int success = Integer.parseInt(json.getString(TAG_SUCCESS));
        if (success == 1) {
            String discountType = json.getString(TAG_DISCOUNT_TYPE);
            DiscountManager.getInstance(ctx).setDiscountType(discountType);
        }
    }


    /**
     * Sends the bonuses query for the given phone and applies each returned balance to the already
     * loaded bonus list; the request and the response handling match getDiscountType.
     */
    public void postData(String phone) {


        // Skipped when the bonus list has not been loaded, since answer() could not find bonuses
        // by ID.
        if (BonusManager.getInstance(ctx).getArrayList() != null) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(ctx.getResources().getString(R.string.GetRequestURLValue));
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
                nameValuePairs.add(new BasicNameValuePair("application", "1"));
                nameValuePairs.add(new BasicNameValuePair("query", "bonuses"));
                nameValuePairs.add(new BasicNameValuePair("phone", phone));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                response.getEntity();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                String strTemp;
                strTemp = null;
                String result = null;
                while (null != (strTemp = bufferedReader.readLine())) {
                    result = result + strTemp;
                }
                result = result.substring(4, result.length());
                JSONObject jsonObject = new JSONObject(result);
                answer(jsonObject);
                Log.d("ResponceAnswer", result);
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                httpclient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * For each bonus in the response, stores its remaining counter in the matching BonusManager
     * entry, minus that bonus's sum when it is already in the cart.
     */
    private void answer(JSONObject json) throws JSONException {

        int success = Integer.parseInt(json.getString(TAG_SUCCESS));
        // Read before success is checked, so a response without an error key throws JSONException
        // and no bonus is updated.
        String errorText = json.getString(TAG_ERROR);
        if (success == 1) {
            int count = Integer.parseInt(json.getString(TAG_COUNT));
            JSONArray jsonArray = json.getJSONArray(TAG_BONUSES);
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject currentBonusJson = jsonArray.getJSONObject(i);
                int counter = currentBonusJson.getInt(TAG_COUNTER);
                String id = currentBonusJson.getString(TAG_ID);

                if (CartManager.getInstance((FullscreenActivity) ctx).bonusContainsInCart(id)) {
                    // Reserves what the cart already holds: a server counter of 10 for a bonus
                    // with sum 3 that is in the cart becomes 7.
                    counter = counter - Integer.parseInt(BonusManager.getInstance(ctx).getByID(id).getSum());
                }

                BonusManager.getInstance(ctx).getByID(id).setCurrentValueBonus(counter);

            }
        }
    }


    /**
     * Returns true only when the device reports an active network and a plain GET to a public web
     * host answers with HTTP 200.
     */
    private boolean internetAvailable() {
        if (isNetworkAvailable()) {
            try {
                HttpURLConnection urlc = (HttpURLConnection)
                        (new URL("http://www.google.com").openConnection());
                urlc.setRequestProperty("User-Agent", "Test");
                urlc.setRequestProperty("Connection", "close");
                // Only the connect phase is bounded, at 3000 milliseconds.
                urlc.setConnectTimeout(3000);
                urlc.connect();
                // Any status other than 200, redirects included, counts as no internet.
                return (urlc.getResponseCode() == HttpURLConnection.HTTP_OK);
            } catch (IOException e) {
                Log.e("message", "Error checking internet connection", e);
            }
        } else {
            Log.d("message", "No network available!");
        }
        return false;
    }

    public interface AsyncTaskCallback {
        public void updateDrawer(String message);
    }


    /**
     * Sends the discount query for the given phone and stores the returned card discount; the
     * request and the response handling match getDiscountType.
     */
    public void postDataDiscount(String phone) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(ctx.getResources().getString(R.string.GetRequestURLValue));
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("application", "1"));
            nameValuePairs.add(new BasicNameValuePair("query", "discount"));
            nameValuePairs.add(new BasicNameValuePair("phone", phone));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            response.getEntity();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            String strTemp;
            strTemp = null;
            String result = null;
            while (null != (strTemp = bufferedReader.readLine())) {
                result = result + strTemp;
            }
            result = result.substring(4, result.length());
            JSONObject jsonObject = new JSONObject(result);
            answerDiscount(jsonObject);
            Log.d("ResponceAnswer", result);
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
    }


    /**
     * On success, marks card discount as active, stores the card number and URL, and builds a
     * Discount that has only the percentage set.
     */
    private void answerDiscount(JSONObject json) throws JSONException {

        int success = Integer.parseInt(json.getString(TAG_SUCCESS));
        String errorText = json.getString(TAG_ERROR);
        if (success == 1) {
            // Integer.valueOf throws NumberFormatException on a non-numeric discount, which the
            // caller's Throwable catch absorbs.
            Integer discount = Integer.valueOf(json.getString(TAG_DISCOUNT));
            String card_number = json.getString(TAG_DISCOUNT_CARD_NUMBER);
            String card_url = json.getString(TAG_DISCOUNT_CARD_URL);
            DiscountManager.getInstance(ctx).setCardDiscount(true);
            DiscountManager.getInstance(ctx).setCardNumber(card_number);
            DiscountManager.getInstance(ctx).setCardUrl(card_url);
            Discount cardDiscount = new Discount();
            cardDiscount.setDiscount(discount);
            // Card discounts have no sum threshold or maximum, so both limits are set to 0.
            cardDiscount.setMax_sumDiscount(0);
            cardDiscount.setSum_discount(0);
            DiscountManager.getInstance(ctx).setCardDiscount(cardDiscount);
        }
    }

    /**
     * Checks whether the device has an active network connection. **/

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True whenever an active network exists; whether it is actually connected is not checked,
        // so internetAvailable still probes a host.
        return activeNetworkInfo != null;
    }
}
