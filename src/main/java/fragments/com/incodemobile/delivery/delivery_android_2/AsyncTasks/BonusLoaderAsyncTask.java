/*
 * Refreshes the bonus data held by the shared BonusManager in the background. doInBackground first
 * runs a BonusParser built from the bonuses URL and that manager. Then, when the context is
 * MainActivity, it posts the phone from MainActivity and turns the JSON reply into each bonus's
 * current value, less that bonus's sum when it is in the cart. Failures are swallowed inside
 * doInBackground, so onPostExecute still calls myNotify on the manager, on the UI thread, after
 * the background work.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import fragments.com.incodemobile.delivery.delivery_android_2.MainActivity;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.BonusManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.CartManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Parser.BonusParser;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Parser.Parser;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BonusLoaderAsyncTask extends AsyncTask<Void, Integer, Void> {


    private Context ctx;
    /**
     * Keys read from the JSON reply to the bonuses query; count and error must be present even
     * though their values are ignored.
     */
    private static final String TAG_COUNT = "count";
    private static final String TAG_BONUSES = "bonuses";
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_ERROR = "error";
    private static final String TAG_ID = "bonus_id";
    private static final String TAG_COUNTER = "counter";

    public BonusLoaderAsyncTask(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Void doInBackground(Void... params) {
        // Catching Throwable also covers NumberFormatException and other runtime errors from
        // answer, which postData does not catch, so nothing escapes the background thread.
        try {

            BonusManager bonusManager = BonusManager.getInstance(ctx);
            Parser parser = new BonusParser(ctx.getResources().getString(R.string.BonusesURL), bonusManager);
            parser.parse();
            // The phone request runs only after the parser, and the cast in answer depends on this
            // instanceof check.
            if ((ctx instanceof MainActivity) == true)
                postData(((MainActivity) ctx).getPhone());
        } catch (Throwable e) {

        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        BonusManager.getInstance(ctx).myNotify();

    }

    public void postData(String phone) {
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(ctx.getResources().getString(R.string.GetRequestURLValue));

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                    3);
            nameValuePairs.add(new BasicNameValuePair("application", "1"));
            nameValuePairs.add(new BasicNameValuePair("query", "bonuses"));
            nameValuePairs.add(new BasicNameValuePair("phone", phone));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            JSONObject jsonObject;
            HttpResponse tempResponse = httpclient.execute(httppost);
            tempResponse.getEntity();
            BufferedReader reader = new BufferedReader(new InputStreamReader(tempResponse.getEntity().getContent()));
            // Starting from null makes the text begin with "null", which the substring below strips off
            String response = null;
            String strTemp;
            // readLine drops line breaks, so a reply split over several lines is joined into one
            // JSON string.
            while (null != (strTemp = reader.readLine())) {
                response += strTemp;
            }
            response = response.substring(4, response.length());

            jsonObject = new JSONObject(response);
            answer(jsonObject);
            Log.d("ResponceAnswer", response);


        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, so the client's connections are released even when execute or
            // parsing throws.
            httpclient.getConnectionManager().shutdown();
        }

    }

    private void answer(JSONObject jsonObject) throws JSONException {
        // success arrives as a string and is parsed; 1 updates each listed bonus, 0 clears all
        // counts, and any other number changes nothing.
        int success = Integer.parseInt(jsonObject.getString(TAG_SUCCESS));
        jsonObject.getString(TAG_ERROR);
        if (success == 1) {
            Integer.parseInt(jsonObject.getString(TAG_COUNT));
            JSONArray jArray = jsonObject.getJSONArray(TAG_BONUSES);
            // Entries are updated one by one, so an exception midway leaves the earlier bonuses
            // with their new values.
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObject = jArray.getJSONObject(i);
                int counter = jObject.getInt(TAG_COUNTER);
                String id = jObject.getString(TAG_ID);
                // A bonus already in the cart has its sum taken off the server counter: counter 10
                // and sum "3" give a current value of 7. The cast relies on ctx being the
                // MainActivity checked in doInBackground.
                if (CartManager.getInstance(((MainActivity) ctx)).bonusContainsInCart(id))
                    counter -= Integer.parseInt(BonusManager.getInstance(ctx).getByID(id).getSum());
                BonusManager.getInstance(ctx).getByID(id).setCurrentValueBonus(counter);

            }
        } else if (success == 0) {
            BonusManager.getInstance(ctx).clearAllBonusCount();
        }


    }
}
