/*
 * Drives the app's push paths end to end under Robolectric, with the test doing what the platform
 * would do. deliverGcm broadcasts GCM's receive intent, idles the main looper, then
 * runStartedServices creates each queued IntentService and calls its onHandleIntent by reflection.
 * notification() reads what was posted under GcmIntentService.NOTIFICATION_ID, and tap() fires its
 * content intent and returns the activity intent that resulted. alert and enter reach
 * GeofencingService through the PendingIntent registered under a zone id. A push must be delivered
 * before a tap, and a zone added before it is entered; PushRulesTest reuses these static helpers.
 */
package fragments.com.incodemobile.delivery.delivery_android_2;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import fragments.com.incodemobile.delivery.delivery_android_2.AsyncTasks.GcmIntentService;
import fragments.com.incodemobile.delivery.delivery_android_2.GeoPush.GeofencingService;
import fragments.com.incodemobile.delivery.delivery_android_2.util.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push jobs: GCM registration, a push and its tap, a geo push and the first start's geo zones.
 * The test plays the host: it delivers GCM's broadcast, runs the services the app starts, and sends
 * a zone's proximity alert as LocationManager would on entering it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    /**
     * The "point" extra of a geo push: latitude, longitude and a radius sent as a string.
     * PushRulesTest imports it.
     */
    static final String GEO_POINT = "{\"lat\":56.8,\"lon\":60.6,\"radius\":\"150\"}";

    @Before
    public void setUp() throws Exception {
        AppRunner.backend();
        AppRunner.resetSingletons();
    }

    @Test
    public void registrationSendsTheIdWithThePhoneAndStoresIt() throws Exception {
        AppRunner.savePhone("9000000901");
        AppRunner.start();
        // Registration runs in the background, so the test polls until the backend holds a key for
        // the phone and a non-empty registration id is stored locally. Only then can the two be
        // compared.
        AppRunner.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return AppRunner.backend().getPushKey("9000000901") != null && !Utils.GetRegistrationId(app()).equals("");
            }
        });
        assertEquals(AppRunner.backend().getPushKey("9000000901"), Utils.GetRegistrationId(app()));
    }

    @Test
    public void pushTapOpensTheProductInsideItsSections() throws Exception {
        AppRunner.savePhone("9000000902");
        // All extras are sent as strings; the notification is posted before any activity runs.
        deliverGcm("name", "Диабло", "text", "Новинка", "product_id", "111");
        Notification n = notification();
        assertEquals("Диабло", String.valueOf(shadowOf(n).getContentTitle()));
        assertEquals("Новинка", String.valueOf(shadowOf(n).getContentText()));

        // Starting from the tap intent opens the product above the section screens that contain
        // it, and the title shows the push's name.
        ActivityController<MainActivity> main = AppRunner.start(tap());
        assertEquals("[FragmentProductList1, FragmentProductList11, FragmentProductViewPager11]", backStack(main.get()));
        assertEquals("Диабло", AppRunner.title(main.get()));
    }

    @Test
    public void eachPushTappedInTheRunningAppOpensItsOwnScreen() throws Exception {
        AppRunner.savePhone("9000000904");
        ActivityController<MainActivity> main = AppRunner.start();
        // A push with action_id 2 opens the events list and then the event view on top of it.
        deliverGcm("name", "Роллы", "text", "Скидка", "action_id", "2");
        tapInto(main);
        assertEquals("[FragmentEvents, FragmentEventView]", backStack(main.get()));
        deliverGcm("name", "Диабло", "text", "Новинка", "product_id", "111");
        tapInto(main);
        assertEquals("[FragmentProductList1, FragmentProductList11, FragmentProductViewPager11]", backStack(main.get()));
        // A product the catalogue no longer holds: the app opens as without a target.
        deliverGcm("name", "Снято", "text", "Снято с меню", "product_id", "999");
        tapInto(main);
        assertEquals("[FragmentSlideShow]", backStack(main.get()));
    }

    @Test
    public void geoPushAddsAnAreaWhoseEntryOpensTheEvent() throws Exception {
        AppRunner.savePhone("9000000903");
        // A geo push with do=add registers zone 7 and posts nothing yet. Its product_id is empty
        // and its action_id is 2, so entering the zone targets event 2.
        deliverGcm("id", "7", "do", "add", "point", GEO_POINT, "product_id", "", "action_id", "2",
                "name", "Рядом", "text", "Роллы со скидкой");
        assertEquals(null, shadowOf(notificationManager()).getNotification(GcmIntentService.NOTIFICATION_ID));

        // Entering the zone posts the notification that the push described.
        enter(7, true);
        assertEquals("Рядом", String.valueOf(shadowOf(notification()).getContentTitle()));
        ActivityController<MainActivity> main = AppRunner.start(tap());
        assertEquals("[FragmentEvents, FragmentEventView]", backStack(main.get()));
    }

    @Test
    public void firstStartAddsTheServersZones() throws Exception {
        // A launcher start with no saved phone is a first start. It queues the service that adds
        // the server's zones, and the test polls until at least one started service has run.
        Robolectric.buildActivity(FullscreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        AppRunner.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return runStartedServices() > 0;
            }
        });
        // Zones 1 and 2 come from the server; entering zone 1 yields a tap that targets product
        // 101.
        assertNotNull(alert(2));
        enter(1, true);
        Intent tap = tap();
        assertEquals("push_product", tap.getStringExtra("push_notification"));
        assertEquals(101, tap.getIntExtra("push_product", -1));
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static NotificationManager notificationManager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Every push is read under the one id GcmIntentService.NOTIFICATION_ID, so this returns the
     * latest notification posted. The assert fails with a message instead of a
     * NullPointerException later.
     */
    static Notification notification() {
        Notification n = shadowOf(notificationManager()).getNotification(GcmIntentService.NOTIFICATION_ID);
        assertNotNull("a notification is posted", n);
        return n;
    }

    /**
     * Taps the notification and answers the activity intent it starts.
     */
    static Intent tap() throws Exception {
        // Idling lets the content intent start its activity. getNextStartedActivity then takes
        // that intent off the queue, so each tap is read only once.
        notification().contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Taps the notification with MainActivity running: the splash loads, then hands its intent to
     * that MainActivity (singleTask) through onNewIntent.
     */
    static void tapInto(ActivityController<MainActivity> main) throws Exception {
        // The splash must finish loading before its next started activity can be handed to the
        // running MainActivity.
        ActivityController<FullscreenActivity> splash = Robolectric.buildActivity(FullscreenActivity.class, tap()).setup();
        AppRunner.waitFor(() -> splash.get().isFinishing());
        main.newIntent(shadowOf(splash.get()).getNextStartedActivity());
    }

    /**
     * GCM's ordered broadcast with the message's extras (key, value, ...), then the services it starts.
     */
    static void deliverGcm(String... extras) throws Exception {
        // setPackage limits the broadcast to this app's receivers. Extras are read in key/value
        // pairs, so an odd count throws at extras[i + 1].
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app().getPackageName());
        for (int i = 0; i < extras.length; i += 2) {
            gcm.putExtra(extras[i], extras[i + 1]);
        }
        // Idling after the broadcast lets the receiver run and queue its service before
        // runStartedServices drains the queue.
        app().sendOrderedBroadcast(gcm, null);
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();
    }

    /**
     * The alert LocationManager holds for the zone, or null.
     */
    static PendingIntent alert(int id) {
        // FLAG_NO_CREATE makes this return null when no alert is registered under that request
        // code, so it checks for a zone without creating one. FLAG_MUTABLE lets enter() add extras
        // when it sends the alert.
        return PendingIntent.getService(app(), id, new Intent(app(), GeofencingService.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Sends the zone's alert as LocationManager does when the phone enters (or leaves) it.
     */
    static void enter(int id, boolean entering) throws Exception {
        // The fill-in intent carries KEY_PROXIMITY_ENTERING, as a proximity alert does. If the
        // zone was never added, alert(id) is null and this throws.
        alert(id).send(app(), 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, entering));
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();
    }

    /**
     * Hands each started IntentService its intent, as its worker thread would; answers how many ran.
     */
    @SuppressWarnings("unchecked")
    static int runStartedServices() throws Exception {
        int count = 0;
        Intent intent;
        // Services started by a service during this loop are picked up in later rounds, since the
        // queue is read until it is empty. onHandleIntent is protected, which is why it is called
        // by reflection.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            Class<? extends Service> c = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Service service = Robolectric.buildService(c, intent).create().get();
            Method handle = c.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            handle.invoke(service, intent);
            count++;
        }
        return count;
    }

    static String backStack(MainActivity activity) {
        // Idling first commits pending fragment transactions, so the names reflect the latest
        // navigation; an empty stack prints as "[]".
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fm = activity.getSupportFragmentManager();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            names.append(i == 0 ? "" : ", ").append(fm.getBackStackEntryAt(i).getName());
        }
        return "[" + names + "]";
    }
}
