/*
 * Checks EventManager's lookups and DiscountManager's card rules against shared singletons that
 * setUp resets before each test. The event test fills EventManager directly. The card tests start
 * MainActivity with a saved phone, then either drive DiscountManager through the cart via add or
 * run DiscountLoader against a replaced /request handler. The backend's discount type and the
 * /request handler are shared with other tests, so each test that changes one puts it back in a
 * finally block.
 */
package fragments.com.incodemobile.delivery.delivery_android_2;

import android.content.Context;
import android.os.AsyncTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import fragments.com.incodemobile.delivery.delivery_android_2.AsyncTasks.DiscountLoader;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Discount;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Event;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Product;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.CartManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.DiscountManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.EventManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Info rules: EventManager's position lookups and DiscountManager's tier and card rules.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoRulesTest {
    /**
     * The application context, passed to every getInstance call so that the test and the app reach
     * the same manager singletons.
     */
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        AppRunner.backend();
        // add() reads discounts from the running cart total, so a cart left over from an earlier
        // test would shift every expected value.
        AppRunner.resetSingletons();
        ctx = RuntimeEnvironment.getApplication();
    }

    /**
     * The phone is saved before the start so the app starts as a registered user; get() returns
     * the started MainActivity.
     */
    private MainActivity start(String phone) throws Exception {
        AppRunner.savePhone(phone);
        return AppRunner.start().get();
    }

    /** Adds one product of that price to the cart and returns the discount for the new total. */
    private int add(int price) {
        Product p = new Product();
        p.setPrice(price);
        CartManager.getInstance(ctx).addProductToCart(p);
        return DiscountManager.getInstance(ctx).getDiscount();
    }

    @Test
    public void eventLookupsByPositionAndId() {
        ArrayList<Event> events = new ArrayList<>();
        for (String id : new String[]{"7", "9"}) {
            Event e = new Event();
            e.setId(id);
            e.setName("event " + id);
            events.add(e);
        }
        EventManager manager = EventManager.getInstance(ctx);
        manager.setData(events);
        // getByPosition(1) gives the second entry added, yet getPositionById("9") gives "1". This
        // pins how the two lookups map positions; positions come back as strings, and an unknown
        // id gives null.
        assertEquals("event 9", manager.getByPosition(1).getName());
        assertEquals("event 7", manager.getByPosition(2).getName());
        assertEquals("1", manager.getPositionById("9"));
        assertEquals("0", manager.getPositionById("7"));
        assertNull(manager.getPositionById("8"));
    }

    @Test
    public void cardDiscountAppliesOnlyWithACard() throws Exception {
        // The type must be set before the start so the app loads a card discount; the finally
        // block restores "outsum" even if the start throws.
        AppRunner.backend().setDiscountType("card");
        MainActivity activity;
        try {
            activity = start("79000000707");
        } finally {
            AppRunner.backend().setDiscountType("outsum");
        }
        DiscountManager manager = DiscountManager.getInstance(ctx);
        assertFalse(activity.titles.contains(activity.getString(R.string.drawer_card_view)));
        // With the card type and no card discount set yet, a 5000 total still earns 0.
        assertEquals(0, add(5000));

        Discount card = new Discount();
        card.setDiscount(10);
        manager.setCardDiscount(card);
        // add(0) leaves the total unchanged and re-reads the discount, which now comes from the
        // card: 10, whatever the sum. The view factor is 1 - 10/100 = 0.9.
        assertEquals(10, add(0));
        assertEquals(0.9, manager.getProductDiscountView(), 1e-9);
        // The card option needs both a card number and a card URL; the value "no_template" for the
        // URL hides it again.
        assertFalse(manager.cardOptionVisible());
        manager.setCardNumber("7700000012");
        manager.setCardUrl("http://127.0.0.1:8080/images/card.png");
        assertTrue(manager.cardOptionVisible());
        manager.setCardUrl("no_template");
        assertFalse(manager.cardOptionVisible());
    }

    @Test
    public void cardReplyEmptyOrNotAWholeNumberLeavesTheCardAsItWas() throws Exception {
        MainActivity activity = start("79000000708");
        DiscountManager.getInstance(ctx).setDiscountType("card");
        // The reply is held in a one-element array so the handler lambda sees each later change;
        // it starts empty.
        final String[] reply = {""};
        AppRunner.answer("/request", e -> {
            byte[] body = reply[0].getBytes("UTF-8");
            // A length of -1 tells HttpServer there is no body, which the empty first reply needs.
            e.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            e.getResponseBody().write(body);
            e.close();
        });
        try {
            // The first round keeps the empty reply, and the second sends the discount "5.5",
            // which is not a whole number. In both rounds the progress dialog must close and the
            // card option must stay hidden.
            for (String discount : new String[]{null, "5.5"}) {
                if (discount != null) {
                    reply[0] = "{\"success\":\"1\",\"error\":\"\",\"discount\":\"" + discount
                            + "\",\"card_number\":\"77\",\"card_url\":\"http://127.0.0.1:8080/images/card.png\"}";
                }
                final AsyncTask<Void, Integer, Void> task = new DiscountLoader(activity).execute();
                AppRunner.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
                assertFalse("the progress dialog is closed", ShadowDialog.getLatestDialog().isShowing());
                assertFalse(DiscountManager.getInstance(ctx).cardOptionVisible());
            }
        } finally {
            // Restores the app's normal /request handler even when an assertion fails, so later
            // tests see the usual replies.
            AppRunner.restoreHandler("/request", "RequestHandler");
        }
    }
}
