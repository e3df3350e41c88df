/*
 * Checks which target a push opens and how a geo zone is removed, using PushJobsTest's static
 * helpers to deliver pushes, fire zone alerts and read what a tap starts. A zone's existence is
 * tested through alert(id), which is null once its PendingIntent is gone. The registration test
 * swaps the backend's /push handler and puts the named original back in finally.
 */
package fragments.com.incodemobile.delivery.delivery_android_2;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpExchange;

import fragments.com.incodemobile.delivery.delivery_android_2.AsyncTasks.GcmIntentService;
import fragments.com.incodemobile.delivery.delivery_android_2.util.Utils;

import static fragments.com.incodemobile.delivery.delivery_android_2.PushJobsTest.GEO_POINT;
import static fragments.com.incodemobile.delivery.delivery_android_2.PushJobsTest.alert;
import static fragments.com.incodemobile.delivery.delivery_android_2.PushJobsTest.deliverGcm;
import static fragments.com.incodemobile.delivery.delivery_android_2.PushJobsTest.enter;
import static fragments.com.incodemobile.delivery.delivery_android_2.PushJobsTest.notificationManager;
import static fragments.com.incodemobile.delivery.delivery_android_2.PushJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push rules: which target a push opens, and the life of a geo zone (delete, leave, used up).
 */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {

    @Before
    public void setUp() throws Exception {
        AppRunner.backend();
        AppRunner.resetSingletons();
    }

    @Test
    public void pushTargets() throws Exception {
        // A push with no "name" extra posts no notification.
        deliverGcm("text", "no title");
        assertNull("a push without a name is dropped",
                shadowOf(notificationManager()).getNotification(GcmIntentService.NOTIFICATION_ID));

        // A product_id of "0" counts as no product, so action_id 2 decides, and the event id
        // arrives as an int.
        deliverGcm("name", "Роллы", "text", "Скидка", "product_id", "0", "action_id", "2");
        Intent tap = tap();
        assertEquals("push_event", tap.getStringExtra("push_notification"));
        assertEquals(2, tap.getIntExtra("push_event", -1));

        // When both ids are valid, the product wins over the event.
        deliverGcm("name", "Маргарита", "text", "В печи", "product_id", "101", "action_id", "2");
        tap = tap();
        assertEquals("push_product", tap.getStringExtra("push_notification"));
        assertEquals(101, tap.getIntExtra("push_product", -1));

        // With an empty product id and a non-numeric action id, the tap still starts an activity,
        // but without any push_notification extra.
        deliverGcm("name", "Роллы", "text", "Скидка", "product_id", "", "action_id", "x");
        assertNull("an id that is not a number names no target", tap().getStringExtra("push_notification"));
    }

    @Test
    public void registrationWhosePostFailsEndsAndStoresTheId() throws Exception {
        // Closing the exchange without a reply makes the push-key post fail. The registration id
        // must still be stored locally while the backend records no key.
        AppRunner.answer("/push", HttpExchange::close);
        try {
            AppRunner.savePhone("9000000905");
            AppRunner.start();
            AppRunner.waitFor(() -> !Utils.GetRegistrationId(RuntimeEnvironment.getApplication()).equals(""));
            assertNull(AppRunner.backend().getPushKey("9000000905"));
        } finally {
            AppRunner.restoreHandler("/push", "BackendServer$PushHandler");
        }
    }

    @Test
    public void geoZoneIsDeletedLeftAndUsedUp() throws Exception {
        // Zone 5 is added, then deleted by a push with the same id.
        deliverGcm("id", "5", "do", "add", "point", GEO_POINT, "product_id", "102", "action_id", "", "name", "A", "text", "a");
        assertNotNull(alert(5));
        deliverGcm("id", "5", "do", "delete", "point", GEO_POINT, "product_id", "102", "action_id", "", "name", "A", "text", "a");
        assertNull("delete removes the area", alert(5));

        // Zone 6 has no action_id extra at all. Leaving it posts nothing and keeps the alert,
        // while entering it posts the push, targets product 102 and removes the alert.
        deliverGcm("id", "6", "do", "add", "point", GEO_POINT, "product_id", "102", "name", "B", "text", "b");
        enter(6, false);
        assertNull("leaving shows nothing", shadowOf(notificationManager()).getNotification(GcmIntentService.NOTIFICATION_ID));
        assertNotNull(alert(6));
        enter(6, true);
        assertEquals(102, tap().getIntExtra("push_product", -1));
        assertNull("the zone's one entry is used up", alert(6));
    }
}
