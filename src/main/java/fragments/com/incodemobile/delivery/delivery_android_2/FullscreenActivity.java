/*
 * Launch screen that chooses between a first-run setup flow and normal startup, using a boolean
 * kept in private shared preferences. On first run it shows FragmentSettings and posts a geo-zone
 * request, whose response goes to ServiceFirstStartAppAddGeo. When settings change,
 * restartActivity clears the flag and relaunches with the same intent. On later runs it records
 * any push-notification extras and runs MainAsyncTask with a progress bar. Its updateDrawer
 * callback then either shows an exit dialog when product titles are missing or opens MainActivity
 * with the push extras and finishes.
 */
package fragments.com.incodemobile.delivery.delivery_android_2;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import fragments.com.incodemobile.delivery.delivery_android_2.AsyncTasks.MainAsyncTask;
import fragments.com.incodemobile.delivery.delivery_android_2.Fragments.FragmentForm;
import fragments.com.incodemobile.delivery.delivery_android_2.Fragments.FragmentSettings;
import fragments.com.incodemobile.delivery.delivery_android_2.GeoPush.GeoZonesRequest;
import fragments.com.incodemobile.delivery.delivery_android_2.GeoPush.ServiceFirstStartAppAddGeo;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.ProductManager;
import fragments.com.incodemobile.delivery.delivery_android_2.util.VolleySingleton;

public class FullscreenActivity extends FragmentActivity implements MainAsyncTask.AsyncTaskCallback, FragmentSettings.CallbackSettings {

    /**
     * The first-run flag is stored under the key "NAME" in this preferences file; a missing key
     * counts as a first run.
     */
    private static final String PREF_NAME = "FirstStartApp";
    static int PRIVATE_MODE = Context.MODE_PRIVATE;
    private static String FIRST_START_ACTIVITY = "NAME";

    /**
     * TAG_NOTIFICATION names the extra that says which push arrived. Its value, TAG_EVENT or
     * TAG_PRODUCT_ID, is also the key of the int extra that carries the id.
     */
    public static final String TAG_NOTIFICATION = "push_notification";
    public static final String TAG_EVENT = "push_event";
    public static final String TAG_PRODUCT_ID = "push_product";

    FullscreenActivity mThis;
    String strKey;
    /**
     * These are set only when a push extra is present and otherwise keep the int default 0; -1
     * means the push carried no id.
     */
    int id_event, product_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared image loader is initialised before any content is shown, so later
        // displayImage calls find it configured.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

        // Orientation is requested first; the layout set inside is replaced by whichever layout
        // the branch below sets.
        findDeviceType();

        mThis = this;
        if (firstStartApp()) {
            setContentView(R.layout.activity_first_open);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            FragmentSettings fragment = new FragmentSettings();
            ft.add(R.id.fragCont, fragment, "FragmentSettings");
            ft.addToBackStack("FragmentSettings");
            addGeoPointinService();

            ft.commit();
        } else {
            // strKey - показуєм який Intent прийшов з пуша
            Intent intent = getIntent();
            strKey = intent.getStringExtra("push_notification");
            if (strKey != null) {
                // For example, push_notification="push_event" with push_event=7 stores id_event=7.
                // Any other key value has its int read into product_id instead, which defaults to
                // -1 when absent.
                if (strKey.equals(TAG_EVENT)) {
                    id_event = intent.getIntExtra(strKey, -1);
                } else {
                    product_id = intent.getIntExtra(strKey, -1);
                }
            }

            setContentView(R.layout.activity_fullscreen);
            ProgressBar progressBar = (ProgressBar)findViewById(R.id.progressbar_image_fullscreen);
            // MainAsyncTask reports back through updateDrawer, which either moves on to
            // MainActivity or shows the exit dialog.
            new MainAsyncTask(FullscreenActivity.this, progressBar).execute();

        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    private void findDeviceType() {
        // Landscale mode for tablets, portrait for phones

        boolean tabletSize = getResources().getBoolean(R.bool.isTablet);

        if (tabletSize) {
            //tablet
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            //phone
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_main);

    }


    @Override
    public void updateDrawer(String message) {
        // Null titles take the dialog path: it shows the passed message, and its only button
        // finishes the activity.
        if (ProductManager.getInstance(FullscreenActivity.this).getTitles()== null) {
            new AlertDialog.Builder(mThis)
                    .setTitle(R.string.exit_message_title)
                    .setMessage(message)

                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mThis.finish();
                        }
                    })
                    .show();
        } else {
            Intent intent = new Intent(FullscreenActivity.this, MainActivity.class);
            //передаем intent, если пришел из пуша, на MainActivity
            if (strKey != null) {
                if (strKey.equals(TAG_EVENT)) {
                    intent.putExtra(TAG_NOTIFICATION, strKey);
                    if (id_event != -1) intent.putExtra(TAG_EVENT, id_event);

                } else if (strKey.equals(TAG_PRODUCT_ID)) {
                    intent.putExtra(TAG_NOTIFICATION, strKey);

                    if (product_id != -1) intent.putExtra(TAG_PRODUCT_ID, product_id);
                }
            }
            // Finishing right after the start keeps this screen out of the back stack.
            startActivity(intent);
            finish();
        }
    }

    /**
     * Returns the stored phone with hyphens removed; for example, "999-123-45" becomes "99912345".
     */
    public String getPhone() {
        String phone = FragmentForm.getPhone(FullscreenActivity.this);
     return  phone.replaceAll("-", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This registration is paired with the unregistration in onPause, so broadcasts with
        // action "unique_name" are only logged while the activity is in the foreground.
        registerReceiver(mMessageReceiver, new IntentFilter("unique_name"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mMessageReceiver);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            Log.d("IncodeMobileMessage fullscreen", message);
        }
    };

    @Override
    public void onBackPressed() {
        // If the settings fragment is on the back stack, super only pops it; the explicit finish
        // closes the activity in that case too.
        super.onBackPressed();
       finish();
    }

    private void addGeoPointinService() {
        // POSTs to the URL from the GetRequestURLValue string resource and passes the raw response
        // text to ServiceFirstStartAppAddGeo as the "geo_data" extra. On error nothing happens, so
        // the service is not started.
        GeoZonesRequest req = new GeoZonesRequest(Request.Method.POST, getResources().getString(R.string.GetRequestURLValue), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("JSON", "resp: " + response);

                Intent serviceIntent = new Intent(mThis, ServiceFirstStartAppAddGeo.class);
                startService(serviceIntent.putExtra("geo_data", response));

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Queued in the shared Volley queue under the tag "string".
        VolleySingleton.getInstance(FullscreenActivity.this).addToRequestQueue(req, "string");
    }

    private boolean firstStartApp() {
        SharedPreferences prefs;
        prefs = getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        return prefs.getBoolean(FIRST_START_ACTIVITY, true);
    }

    /**
     * Writes false with commit, which is synchronous, before relaunching. The restarted activity's
     * firstStartApp check therefore reads false and takes the normal startup path with the same
     * intent.
     */
    public void restartActivity() {
        SharedPreferences prefs;
        prefs = getSharedPreferences(PREF_NAME, PRIVATE_MODE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(FIRST_START_ACTIVITY, false);
        editor.commit();

        finish();
        startActivity(getIntent());
    }

    @Override
    public void registerGCMapp() {

    }

    /**
     * This settings callback ends the first-run flow through restartActivity.
     */
    @Override
    public void settingsChanged() {
        restartActivity();
    }

}
