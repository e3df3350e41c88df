package fragments.com.incodemobile.delivery.delivery_android_2.GeoPush;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import fragments.com.incodemobile.delivery.delivery_android_2.AsyncTasks.GcmIntentService;
import fragments.com.incodemobile.delivery.delivery_android_2.FullscreenActivity;
import fragments.com.incodemobile.delivery.delivery_android_2.R;

/**
 * Adds and removes geo zones as proximity alerts of LocationManager, and shows a zone's push when
 * the phone enters it.
 * <p>
 * Started with the "action" extra (an {@link Action}) and the "geofence" extra (a
 * {@link SimpleGeofence}). Each alert's PendingIntent comes back to this service, with request
 * code the zone id, and carries the zone's push in its own extras, so nothing is stored. When it
 * comes back with {@link LocationManager#KEY_PROXIMITY_ENTERING} true, the push is shown as
 * GcmIntentService shows one, opening FullscreenActivity with the same extras. After the zone's
 * count of entries the alert is removed.
 */
public class GeofencingService extends IntentService {

    public enum Action {
        ADD, REMOVE
    }

    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_GEOFENCE = "geofence";

    /**
     * Extras of the alert's intent. Plain values rather than the SimpleGeofence, because the system
     * adds its own extras to that intent and cannot read an app class.
     */
    private static final String EXTRA_ID = "geofence_id";
    private static final String EXTRA_COUNT = "geofence_count";
    private static final String EXTRA_ID_PRODUCT = "geofence_id_product";
    private static final String EXTRA_ID_EVENT = "geofence_id_event";
    private static final String EXTRA_TITLE = "geofence_title";
    private static final String EXTRA_MESSAGE = "geofence_message";

    public GeofencingService() {
        super("GeofencingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // An alert coming back: entering shows the push, leaving does nothing.
        if (intent.hasExtra(LocationManager.KEY_PROXIMITY_ENTERING)) {
            if (intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false)) {
                enterGeofence(intent, locationManager);
            }
            return;
        }

        Action action = (Action) intent.getSerializableExtra(EXTRA_ACTION);
        SimpleGeofence geofence = (SimpleGeofence) intent.getSerializableExtra(EXTRA_GEOFENCE);
        // A push whose "do" is neither add nor delete comes without an action.
        if (action == null || geofence == null) {
            Log.d("GEO DATA", "GeofencingService: no action or geofence");
            return;
        }

        PendingIntent pendingIntent = getAlertIntent(geofence.getId(), geofence.getCount(),
                geofence.getIdProduct(), geofence.getIdEvent(), geofence.getTitle(), geofence.getMessage());
        switch (action) {
            case ADD:
                // Adding the same id again replaces the zone: the PendingIntent is the same one.
                locationManager.addProximityAlert(geofence.getLatitude(), geofence.getLongitude(),
                        geofence.getRadius(), geofence.getExpiration(), pendingIntent);
                break;
            case REMOVE:
                locationManager.removeProximityAlert(pendingIntent);
                pendingIntent.cancel();
                break;
        }
    }

    /**
     * Shows the zone's push, then counts the entry: with entries left the alert's extras get the
     * new count, otherwise the alert is removed.
     */
    private void enterGeofence(Intent intent, LocationManager locationManager) {
        String id = intent.getStringExtra(EXTRA_ID);
        int count = intent.getIntExtra(EXTRA_COUNT, 1) - 1;
        int idProduct = intent.getIntExtra(EXTRA_ID_PRODUCT, -1);
        int idEvent = intent.getIntExtra(EXTRA_ID_EVENT, -1);
        String title = intent.getStringExtra(EXTRA_TITLE);
        String message = intent.getStringExtra(EXTRA_MESSAGE);

        sendNotification(title, message, idProduct, idEvent);

        // FLAG_UPDATE_CURRENT writes the new count into the registered alert's intent.
        PendingIntent pendingIntent = getAlertIntent(id, count, idProduct, idEvent, title, message);
        if (count <= 0) {
            locationManager.removeProximityAlert(pendingIntent);
            pendingIntent.cancel();
        }
    }

    /**
     * The intent the alert sends back to this service. Its request code is the zone id, so adding
     * and removing the same id address the same alert.
     */
    private PendingIntent getAlertIntent(String id, int count, int idProduct, int idEvent,
                                         String title, String message) {
        Intent intent = new Intent(this, GeofencingService.class);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_COUNT, count);
        intent.putExtra(EXTRA_ID_PRODUCT, idProduct);
        intent.putExtra(EXTRA_ID_EVENT, idEvent);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_MESSAGE, message);
        // Mutable, because LocationManager adds KEY_PROXIMITY_ENTERING to it.
        return PendingIntent.getService(this, Integer.parseInt(id), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Same notification and extras as GcmIntentService.sendNotification. A product id other than
     * -1 or 0 wins over the event id, as in GcmIntentService.initiatePushData; with neither the key
     * is null and the id -1.
     */
    private void sendNotification(String title, String message, int idProduct, int idEvent) {
        String KEY = null;
        int id_event = -1;
        if (idProduct != -1 && idProduct != 0) {
            KEY = FullscreenActivity.TAG_PRODUCT_ID;
            id_event = idProduct;
        } else if (idEvent != -1 && idEvent != 0) {
            KEY = FullscreenActivity.TAG_EVENT;
            id_event = idEvent;
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent resultIntent = new Intent(getApplicationContext(), FullscreenActivity.class);
        resultIntent.putExtra(FullscreenActivity.TAG_NOTIFICATION, KEY);
        resultIntent.putExtra(KEY, id_event);

        // Immutable: nothing fills this one in.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_notification);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icon_statusbar)
                .setLargeIcon(largeIcon).setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setContentText(message);

        builder.setContentIntent(contentIntent);
        notificationManager.notify(GcmIntentService.NOTIFICATION_ID, builder.build());
    }
}
