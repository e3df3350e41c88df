/*
 * Tests the bonus rules on BonusManager and CartManager directly, with Bonus objects built in
 * code, and BonusLoaderAsyncTask.postData against the backend. setUp gives ProductManager an empty
 * list so the managers work without a loaded feed. A bonus's current value is its counter: taking
 * it into the cart lowers the counter by its sum and removing it gives the sum back. Each test
 * traces those numbers through the calls.
 */
package fragments.com.incodemobile.delivery.delivery_android_2;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import fragments.com.incodemobile.delivery.delivery_android_2.AsyncTasks.BonusLoaderAsyncTask;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Bonus;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Product;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.BonusManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.CartManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.ProductManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The rules the bonus jobs rest on: merging a reloaded bonus feed, the points the cart spends and
 * gives back, and how the counters answer is applied.
 */
@RunWith(RobolectricTestRunner.class)
public class BonusRulesTest {
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        AppRunner.backend();
        AppRunner.resetSingletons();
        ctx = RuntimeEnvironment.getApplication();
        ProductManager.getInstance(ctx).setData(new ArrayList<Product>());
    }

    /**
     * A bonus with an id, its sum as text and a starting counter, the only fields these rules
     * read.
     */
    private static Bonus bonus(String id, String sum, int points) {
        Bonus bonus = new Bonus();
        bonus.setId(id);
        bonus.setSum(sum);
        bonus.setCurrentValueBonus(points);
        return bonus;
    }

    @Test
    public void reloadedFeedKeepsHeldBonusesDropsStaleOnesAndClearsCounters() {
        BonusManager manager = BonusManager.getInstance(ctx);
        Bonus kept = bonus("1", "5", 7);
        Bonus stale = bonus("2", "3", 4);
        manager.setData(new ArrayList<>(Arrays.asList(kept, stale)));
        // The stale bonus is put in the cart so the reload must drop it from the cart as well as
        // from the list.
        CartManager.getInstance(ctx).addBonusToCart(stale);

        Bonus added = bonus("3", "2", 9);
        // The new feed has id 1 again with another counter, a new id 3 and no id 2.
        manager.setData(new ArrayList<>(Arrays.asList(bonus("1", "5", 8), added)));

        assertEquals(2, manager.getArrayList().size());
        // assertSame checks identity: the held object for id 1 is kept instead of the feed's copy,
        // and id 3 is the feed's own object.
        assertSame(kept, manager.getByID("1"));
        assertSame(added, manager.getByID("3"));
        assertEquals(null, manager.getByID("2"));
        assertFalse(CartManager.getInstance(ctx).bonusContainsInCart("2"));
        // Every counter is cleared to 0, the kept 7 and the feed's 8 alike, until counters are
        // loaded again.
        assertEquals(0, kept.getCurrentValueBonus());
        assertEquals(0, added.getCurrentValueBonus());
    }

    @Test
    public void cartSpendsBonusPointsOnceAndGivesThemBack() {
        CartManager cart = CartManager.getInstance(ctx);
        Bonus first = bonus("1", "5", 6);
        Bonus second = bonus("2", "3", 1);

        // The first take leaves 6 - 5 = 1; the second is refused with the rule toast and the cart
        // keeps one bonus.
        cart.addBonusToCart(first);
        cart.addBonusToCart(first);
        assertEquals(ctx.getString(R.string.add_bonus_reglament), ShadowToast.getTextOfLatestToast());
        assertEquals(1, cart.getBonusesCount());
        assertEquals(1, first.getCurrentValueBonus());

        // Removing gives the 5 back, restoring 6; removing a bonus that is no longer in the cart
        // changes nothing.
        cart.removeBonus(first);
        assertEquals(6, first.getCurrentValueBonus());
        assertEquals(0, cart.getBonusesCount());
        cart.removeBonus(first);
        assertEquals(6, first.getCurrentValueBonus());

        cart.addBonusToCart(first);
        cart.addBonusToCart(second);
        // 1 - 3 = -2: a take is allowed even when the counter goes below zero.
        assertEquals(-2, second.getCurrentValueBonus());
        // A phone change drops every bonus in the cart and gives each its sum back, 6 and 1 again.
        cart.removeBonusesWhenPhoneChanged();
        assertEquals(0, cart.getBonusesCount());
        assertEquals(6, first.getCurrentValueBonus());
        assertEquals(1, second.getCurrentValueBonus());
    }

    @Test
    public void countersAnswerSetsKnownPhonesAndClearsUnknownOnes() throws Exception {
        AppRunner.savePhone("79123456789");
        MainActivity activity = AppRunner.start().get();
        BonusManager manager = BonusManager.getInstance(activity);
        // Bonus 1 is in the cart before the answer is applied, so its sum must come off the
        // server's counter.
        CartManager.getInstance(activity).addBonusToCart(manager.getByID("1"));
        // postData is called on the test thread here, so its effects can be checked as soon as it
        // returns.
        BonusLoaderAsyncTask task = new BonusLoaderAsyncTask(activity);

        // Setting 100 on both shows that postData overwrote them.
        manager.getByID("1").setCurrentValueBonus(100);
        manager.getByID("2").setCurrentValueBonus(100);

        // A bonus in the cart has its sum taken off the counter the server sends.
        task.postData("79123456789");
        assertEquals(3 - 5, manager.getByID("1").getCurrentValueBonus());
        assertEquals(1, manager.getByID("2").getCurrentValueBonus());

        manager.getByID("2").setCurrentValueBonus(100);
        // For this phone both counters become 0, and bonus 1's sum is not taken off although it is
        // still in the cart.
        task.postData("79080800003");
        assertEquals(0, manager.getByID("1").getCurrentValueBonus());
        assertEquals(0, manager.getByID("2").getCurrentValueBonus());
    }
}
