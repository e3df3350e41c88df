/*
 * Registers the device for push messaging on a background thread and shares the registration ID
 * with the app's backend. The GoogleCloudMessaging instance and the ID are kept on the
 * MainActivity, so the activity holds the latest registration. After registration the ID is POSTed
 * with the user's phone, then saved in preferences together with the current app version. The task
 * returns the backend's JSON reply, or null if registration, the request or parsing failed.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.AsyncTasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import fragments.com.incodemobile.delivery.delivery_android_2.MainActivity;
import fragments.com.incodemobile.delivery.delivery_android_2.R;
import fragments.com.incodemobile.delivery.delivery_android_2.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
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

public class RegisterGCMTask extends AsyncTask<Void, Void, JSONObject>{

    MainActivity mActivity;
    private static String KEY_SUCCESS = "success";

    public RegisterGCMTask(MainActivity _mActivity){
        mActivity = _mActivity;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {

        JSONObject ReceivedJSON = null;
        try
        {
            // The instance is created only once and kept on the activity, so later runs reuse it.
            if (mActivity.GCM == null)
            {
                mActivity.GCM = GoogleCloudMessaging.getInstance(mActivity);
            }
            // Blocking network call; an IOException here jumps to the catch, so nothing is sent or
            // stored and the task returns null.
            mActivity.RegId = mActivity.GCM.register(mActivity.getResources().getString(R.string.GoogleCloudProjectNumber));

            String s = "Device registered, registration ID=" + mActivity.RegId;

            //Send Registration ID to the server for store
            ReceivedJSON = SendRegistrationIdToBackend(mActivity.RegId);
            //For store in preferences
            StoreRegistrationId(mActivity, mActivity.RegId);

        }
        catch (IOException ex)
        {
            String s = "Error :" + ex.getMessage();
            /*If any error occurs...*/
        }
        return ReceivedJSON;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /* Store the information about the registration ID*/
    private void StoreRegistrationId(Context context, String regId) {
        // Saves the ID and the app version current at storing time under fixed keys; commit writes
        // synchronously, which is fine off the UI thread.
        final SharedPreferences prefs = Utils.GetGCMPreferences(context);
        int appVersion = Utils.GetAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putInt("appVersion", appVersion);
        editor.commit();
    }

    /**
     * POSTs the key with the application, type, os and phone fields to the push notification URL,
     * returning null if the request or reading fails, or if the body is not a JSON object.
     */
    public JSONObject SendRegistrationIdToBackend(String _Key){
        HttpClient    httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(mActivity.getString(R.string.GetPushNotificationsPOST));

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
        nameValuePairs.add(new BasicNameValuePair("application", "1"));
        nameValuePairs.add(new BasicNameValuePair("type", "token"));
        nameValuePairs.add(new BasicNameValuePair("os", "android"));
        nameValuePairs.add(new BasicNameValuePair("key", _Key));
        nameValuePairs.add(new BasicNameValuePair("phone", mActivity.getPhone()));

        try {
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        } catch (UnsupportedEncodingException e) {
            // If encoding fails the request is still sent, but without any form fields.
            e.printStackTrace();
        }
        HttpResponse response = null;
        try {
            response = httpclient.execute(httppost);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        String responseBody = null;
        try {
            // The entity's content is read fully into one string before parsing.
            responseBody = Utils.InputStreamToString(response.getEntity().getContent());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        JSONObject ReceivedJSON = null;
        try {
            ReceivedJSON = new JSONObject(responseBody);
        } catch (JSONException e) {
            // A body that is not a JSON object leaves the result null.
            e.printStackTrace();
        }
        return ReceivedJSON;
    }
}
