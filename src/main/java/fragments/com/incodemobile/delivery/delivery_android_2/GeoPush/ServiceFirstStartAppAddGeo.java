package fragments.com.incodemobile.delivery.delivery_android_2.GeoPush;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.Geofence;

import fragments.com.incodemobile.delivery.delivery_android_2.AsyncTasks.GcmIntentService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started on the first start of the app with the server's geo zones answer in the "geo_data"
 * extra, and registers every zone through GeofencingService. The answer is
 * {"success": "1", "error": "", "points": [zone, ...]}, where each zone has the keys a geo push
 * carries (see GcmIntentService.systemPush): "id" (an int), "point" ({"lat", "lon", "radius"}, an
 * object or its JSON text), "product_id" and "action_id" ("" or missing for none), "name" (the
 * title) and "text" (the message).
 */
public class ServiceFirstStartAppAddGeo extends IntentService {

    public static final String TAG_GEO_DATA = "geo_data";
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_POINTS = "points";

    public ServiceFirstStartAppAddGeo() {
        super("ServiceFirstStartAppAddGeo");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            JSONObject json = new JSONObject(intent.getStringExtra(TAG_GEO_DATA));
            // Nothing is added unless "success" holds 1, as for the other answers of this server.
            if (Integer.parseInt(json.getString(TAG_SUCCESS)) == 1) {
                JSONArray points = json.getJSONArray(TAG_POINTS);
                for (int i = 0; i < points.length(); i++) {
                    addGeofence(points.getJSONObject(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the zone as systemPush does for an "add" push: shown once, never expiring.
     */
    private void addGeofence(JSONObject zone) throws JSONException {
        int id = zone.getInt(GcmIntentService.TAG_POINT_ID);
        // getString also gives the text of a nested object, so "point" may be either.
        JSONObject jsonPoint = new JSONObject(zone.getString(GcmIntentService.TAG_POINT));
        double latitude = jsonPoint.getDouble("lat");
        double longitude = jsonPoint.getDouble("lon");
        float radius = Float.parseFloat(jsonPoint.getString("radius"));
        int count_events = 1;
        int id_product = idOrNone(zone.optString(GcmIntentService.TAG_PRODUCT_ID, ""));
        int id_event = idOrNone(zone.optString(GcmIntentService.TAG_ACTION_ID, ""));
        String title = zone.optString(GcmIntentService.TAG_TITLE, "");
        String message = zone.optString(GcmIntentService.TAG_MESSAGE_BODY, "");

        Log.d("GEO DATA", "first start zone " + id);
        SimpleGeofence geofence = new SimpleGeofence("" + id, latitude, longitude, radius,
                Geofence.NEVER_EXPIRE, count_events, id_product, id_event, title, message);
        Intent intent = new Intent(this, GeofencingService.class);
        intent.putExtra(GeofencingService.EXTRA_ACTION, GeofencingService.Action.ADD);
        intent.putExtra(GeofencingService.EXTRA_GEOFENCE, geofence);
        startService(intent);
    }

    /**
     * "" maps to -1 (none), as in systemPush.
     */
    private int idOrNone(String value) {
        return value.equals("") ? -1 : Integer.valueOf(value);
    }
}
