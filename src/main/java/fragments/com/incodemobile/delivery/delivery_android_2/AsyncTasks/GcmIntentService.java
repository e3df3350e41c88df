package fragments.com.incodemobile.delivery.delivery_android_2.AsyncTasks;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.location.Geofence;

import fragments.com.incodemobile.delivery.delivery_android_2.FullscreenActivity;
import fragments.com.incodemobile.delivery.delivery_android_2.GeoPush.GeofencingService;
import fragments.com.incodemobile.delivery.delivery_android_2.GeoPush.SimpleGeofence;
import fragments.com.incodemobile.delivery.delivery_android_2.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {

    /**
     * Every notification uses this one id, so each new one replaces the previous one in the tray.
     */
    public static final int NOTIFICATION_ID = 1;

    public static final String TAG_TITLE = "name";
    public static final String TAG_ACTION_ID = "action_id";
    public static final String TAG_PRODUCT_ID = "product_id";
    public static final String TAG_MESSAGE_BODY = "text";

    public static final String TAG_DELETE = "delete";
    public static final String TAG_ADD = "add";
    public static final String TAG_POINT = "point";
    public static final String TAG_POINT_ID = "id";
    private NotificationManager mNotificationManager;
    Bitmap LargeIcon;
    NotificationCompat.Builder builder;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        // The icon is decoded on every intent because sendNotification reads this field.
        LargeIcon = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.icon_notification);
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {
                sendNotification("Send error: ", extras.toString(), 0, "push_event");
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {
                sendNotification("Deleted messages on server: ",
                        extras.toString(), 0, "push_event");
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {
                // Geofence pushes carrying a "point" are handled by systemPush and show no
                // notification. All other messages go to initiatePushData.
                if (!systemPush(extras)) {
                    initiatePushData(extras);
                }
            }
        }


        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification, post it and briefly wake the screen.
    private void sendNotification(String Title, String Text, int id_event, String KEY) {
        mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent resultIntent = new Intent(getApplicationContext(), FullscreenActivity.class);
        resultIntent.putExtra("push_notification", KEY);
        // The extra's key is KEY itself, so the activity finds the id under "push_product" or
        // "push_event".
        resultIntent.putExtra(KEY, id_event);


        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras are
        // overwritten by the latest notification.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this).setSmallIcon(R.drawable.icon_statusbar)
                .setLargeIcon(LargeIcon).setContentTitle(Title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(Text)).setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setContentText(Text);

        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired. Releasing it at
        // once leaves the screen to the normal timeout.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "example");
        wl.acquire();
        wl.release();
    }

    static void updateMyActivity(Context context, String message) {

        // Receivers registered for the "unique_name" action get this message in the "message"
        // extra.
        Intent intent = new Intent("unique_name");
        //put whatever data you want to send, if any
        intent.putExtra("message", message);
        //send broadcast
        context.sendBroadcast(intent);
    }

    private void initiatePushData(Bundle extras) {
        // "name" is the same key as TAG_TITLE, so a push without a title is dropped silently.
        if (extras.getString("name") != null) {
            String MessageTitle = extras.getString(TAG_TITLE);
            String MessageText = extras.getString(TAG_MESSAGE_BODY);
            String actionIdString = extras.getString(TAG_ACTION_ID);
            String productIdString = extras.getString(TAG_PRODUCT_ID);
            String KEY = null;
            // A non-zero product id wins over the action id. "0", a missing value and one that is
            // not a number mean none. For example, product "" with action "12" gives push_event
            // 12. With neither, KEY stays null and the id is -1.
            if (productIdString != null && !productIdString.matches("\\d+")) productIdString = "0";
            if (actionIdString != null && !actionIdString.matches("\\d+")) actionIdString = "0";
            int id_event = -1;
            if (productIdString != null) {
                if (!productIdString.equals("0")) {
                    KEY = "push_product";
                    id_event = Integer.parseInt(productIdString);
                } else {
                    if (actionIdString != null) {
                        if (!actionIdString.equals("0")) {
                            KEY = "push_event";
                            id_event = Integer.parseInt(actionIdString);
                        }
                    }

                }
            } else {
                if (actionIdString != null) {
                    if (!actionIdString.equals("0")) {
                        KEY = "push_event";
                        id_event = Integer.parseInt(actionIdString);
                    }
                }
            }

            sendNotification(MessageTitle, MessageText, id_event, KEY);
            updateMyActivity(this, "Abracadabra");
        }
    }


    private boolean systemPush(Bundle extras) {
        JSONObject jsonPoint;
        int id_notification;
        SimpleGeofence myGeofence;
        try {
            String point = extras.getString(TAG_POINT);

            if (point != null) {
                // "id" must hold an integer. A missing or non-numeric value throws
                // NumberFormatException, which the catch below handles like bad point JSON.
                id_notification = Integer.valueOf(extras.getString(TAG_POINT_ID));
                Log.d("GEO DATA", "-----------------------------------------" + '\n' + "id_notification" + id_notification + "-----------------------------------------");
                String actionKey = extras.getString("do");

                jsonPoint = new JSONObject(point);


                double latetude = jsonPoint.getDouble("lat");
                double longitude = jsonPoint.getDouble("lon");
                // The radius is read through getString and parsed, so both "150" and 150 in the
                // JSON give 150f.
                float raduis = Float.parseFloat(jsonPoint.getString("radius"));

                int count_events = 1;

                int id_product;
                // An empty string or a missing key maps to -1.
                if (!extras.getString(TAG_PRODUCT_ID, "").equals("")) {
                    id_product = Integer.valueOf(extras.getString(TAG_PRODUCT_ID));
                } else {
                    id_product = -1;
                }
                int id_event;
                if (!extras.getString(TAG_ACTION_ID, "").equals("")) {
                    id_event = Integer.valueOf(extras.getString(TAG_ACTION_ID));
                } else {
                    id_event = -1;
                }

                String mTitle = extras.getString(TAG_TITLE, "");
                String mMessageBody = extras.getString(TAG_MESSAGE_BODY);

                myGeofence = new SimpleGeofence("" + id_notification, latetude,
                        longitude, raduis, Geofence.NEVER_EXPIRE, count_events, id_product, id_event, mTitle, mMessageBody);
                Intent intent = new Intent(this, GeofencingService.class);
                // A "do" other than "add" or "delete" puts no action extra, but the service is
                // still started.
                if (TAG_ADD.equals(actionKey)) {
                    intent.putExtra("action", GeofencingService.Action.ADD);
                } else if (TAG_DELETE.equals(actionKey)) {
                    intent.putExtra("action", GeofencingService.Action.REMOVE);
                }

                intent.putExtra("geofence", myGeofence);
                this.startService(intent);
                // Returning true stops initiatePushData, so a geofence push never shows an
                // immediate notification.
                return true;

            }
        } catch (JSONException | NumberFormatException e) {
            // Bad point JSON or a non-numeric id falls through to false, and the push is then
            // shown as an ordinary notification if it has a name.
            e.printStackTrace();
        }
        return false;
    }
}
