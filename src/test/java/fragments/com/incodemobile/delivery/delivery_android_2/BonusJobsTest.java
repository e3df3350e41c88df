/*
 * Exercises the bonus screens through MainActivity: choosing Bonuses in the drawer, opening a
 * bonus in its pager, taking it, and sending an order that carries it. Small helpers find a drawer
 * entry by its title, a row of the bonus list and the pager page on show. Each action is followed
 * by idling the main looper so fragment transactions and posted work are done before asserting.
 * Counters come from the local backend per phone, and the test that sends an order uses a phone of
 * its own.
 */
package fragments.com.incodemobile.delivery.delivery_android_2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.CartManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bonus jobs as a user runs them: the list, the detail pager, and a taken bonus going with the order.
 */
@RunWith(RobolectricTestRunner.class)
public class BonusJobsTest {
    @Before
    public void setUp() throws Exception {
        // The backend starts once for the JVM; clearing the managers makes each test reload
        // bonuses and products.
        AppRunner.backend();
        AppRunner.resetSingletons();
    }

    private static void idle() {
        // Runs everything queued on the main looper, which is where fragment transactions and
        // click results land.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks every entry whose text equals the given string resource; performItemClick with a null
     * view still reaches the list's item click listener.
     */
    private static void drawer(MainActivity a, int title) {
        ListView drawer = (ListView) a.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (a.getString(title).equals(drawer.getAdapter().getItem(i))) {
                drawer.performItemClick(null, i, i);
            }
        }
        idle();
    }

    private static View row(MainActivity a, int i) {
        // getChildAt counts laid-out rows, so index i is the i-th bonus only while the list is
        // scrolled to its top.
        return ((ListView) a.findViewById(R.id.bonus_list)).getChildAt(i);
    }

    private static String progress(MainActivity a, int i) {
        return ((TextView) row(a, i).findViewById(R.id.bonus_progress)).getText().toString();
    }

    /** The pager's page on show. */
    private static View page(MainActivity a) {
        // The pager fragment keeps its pages in its child fragment manager; the page on show is
        // the one whose user-visible hint is set, and null is returned when none is.
        Fragment pager = a.getSupportFragmentManager().findFragmentByTag("FragmentBonusViewPager");
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (f != null && f.getUserVisibleHint()) {
                return f.getView();
            }
        }
        return null;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void bonusListShowsThisPhonesCounters() throws Exception {
        // For this phone the backend's counters are 3 and 1, against sums 5 and 3, which gives the
        // 3/5 and 1/3 rows.
        AppRunner.savePhone("79123456789");
        MainActivity a = AppRunner.start().get();
        drawer(a, R.string.drawer_bonuses);
        assertEquals(a.getString(R.string.drawer_bonuses), AppRunner.title(a));
        assertEquals(2, ((ListView) a.findViewById(R.id.bonus_list)).getAdapter().getCount());
        assertEquals("3/5", progress(a, 0));
        assertEquals("1/3", progress(a, 1));

        // Without the reset the managers would keep the first phone's counters; the second phone
        // gets 0 on both bonuses.
        AppRunner.resetSingletons();
        AppRunner.savePhone("79080800001");
        a = AppRunner.start().get();
        drawer(a, R.string.drawer_bonuses);
        assertEquals("0/5", progress(a, 0));
        assertEquals("0/3", progress(a, 1));
    }

    @Test
    public void bonusDetailTakesTheBonusOnce() throws Exception {
        AppRunner.savePhone("79123456789");
        MainActivity a = AppRunner.start().get();
        drawer(a, R.string.drawer_bonuses);
        // The row's cart_item_id view opens the detail pager at that row's index, 1, with the
        // bonus name as title.
        row(a, 1).findViewById(R.id.cart_item_id).performClick();
        idle();
        assertEquals("Филадельфия в подарок", AppRunner.title(a));
        assertEquals(1, ((ViewPager) a.findViewById(R.id.bonus_pager)).getCurrentItem());
        assertEquals("Филадельфия в подарок", text(page(a), R.id.bonus_name));
        assertEquals(a.getString(R.string.bonus_progress) + " 1/3", text(page(a), R.id.bonus_progress_value));

        // Show product opens the bonus's product in FragmentProductView, checked by its name.
        page(a).findViewById(R.id.bonus_show_product).performClick();
        idle();
        View product = a.getSupportFragmentManager().findFragmentByTag("FragmentProductView").getView();
        assertEquals("Филадельфия", text(product, R.id.nameText));
        a.onBackPressed();
        idle();
        // A bonus whose product the feed lacks opens an empty product screen that adds nothing.
        a.showProductCartFromBonuses("999");
        idle();
        // rise_up is the product screen's add control; here it is pressed on the empty screen and
        // the product count must stay 0.
        a.getSupportFragmentManager().findFragmentByTag("FragmentProductView").getView().findViewById(R.id.rise_up).performClick();
        assertEquals(0, CartManager.getInstance(a).getProductsCount());
        a.onBackPressed();
        idle();

        // Taking the bonus spends its sum from the counter, 1 - 3 = -2, and the toast confirms it.
        page(a).findViewById(R.id.bonus_add_to_cart).performClick();
        idle();
        assertEquals(a.getString(R.string.bonus_add_to_cart), ShadowToast.getTextOfLatestToast());
        assertEquals(a.getString(R.string.bonus_progress) + " -2/3", text(page(a), R.id.bonus_progress_value));
        // A second take of the same bonus shows the rule toast and changes neither the counter nor
        // the cart, which still holds one bonus.
        page(a).findViewById(R.id.bonus_add_to_cart).performClick();
        idle();
        assertEquals(a.getString(R.string.add_bonus_reglament), ShadowToast.getTextOfLatestToast());
        assertEquals(a.getString(R.string.bonus_progress) + " -2/3", text(page(a), R.id.bonus_progress_value));
        assertEquals(1, CartManager.getInstance(a).getBonusesCount());

        // Back returns to the list, whose row shows the same -2 while the first bonus stays at
        // 3/5.
        a.onBackPressed();
        idle();
        assertEquals(a.getString(R.string.drawer_bonuses), AppRunner.title(a));
        assertEquals("-2/3", progress(a, 1));
        assertEquals("3/5", progress(a, 0));
    }

    @Test
    public void takenBonusGoesWithTheOrderAndPhoneChangeDropsIt() throws Exception {
        final String phone = "79080800002";
        // A phone of its own, starting at 0/5, so the order's effect on the backend counters
        // starts from zero.
        AppRunner.savePhone(phone);
        MainActivity a = AppRunner.start().get();
        drawer(a, R.string.drawer_bonuses);
        assertEquals("0/5", progress(a, 0));
        row(a, 0).findViewById(R.id.cart_item_id).performClick();
        idle();
        // Bonus 1 (sum 5) is taken first; its product is then opened and rise_up pressed twice,
        // putting two of that product in the cart.
        page(a).findViewById(R.id.bonus_add_to_cart).performClick();
        page(a).findViewById(R.id.bonus_show_product).performClick();
        idle();
        View product = a.getSupportFragmentManager().findFragmentByTag("FragmentProductView").getView();
        product.findViewById(R.id.rise_up).performClick();
        product.findViewById(R.id.rise_up).performClick();

        // The cart is opened from the options menu, then the order form, whose name, street and
        // house must be filled for sending to go on.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.cart_item_id));
        idle();
        a.findViewById(R.id.confirm_order).performClick();
        idle();
        ((EditText) a.findViewById(R.id.name)).setText("Anna");
        ((EditText) a.findViewById(R.id.street)).setText("Lenina");
        ((EditText) a.findViewById(R.id.house)).setText("1");
        a.findViewById(R.id.sendtoserver).performClick();
        idle();
        a.getSupportFragmentManager().findFragmentByTag("FragmentDialogChoosePaymentMethod").getView()
                .findViewById(R.id.button_pay_method_cash).performClick();
        // Sending runs behind a progress dialog; waiting until the latest alert dialog is no
        // longer one lets the upload end.
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
            }
        });
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.dialog_message), shadowOf(done).getMessage().toString());
        // Confirming the result dialog empties the cart, the taken bonus included.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, CartManager.getInstance(a).getBonusesCount());

        // Bonus 2 taken, then the phone entered anew in settings: the cart loses it and the
        // counters are reloaded from the stand-in, which has applied the order.
        drawer(a, R.string.drawer_bonuses);
        row(a, 1).findViewById(R.id.cart_item_id).performClick();
        idle();
        page(a).findViewById(R.id.bonus_add_to_cart).performClick();
        assertEquals(1, CartManager.getInstance(a).getBonusesCount());
        // The settings screen uses the same phone field and register button ids as the first-start
        // form.
        drawer(a, R.string.drawer_settings);
        ((EditText) a.findViewById(R.id.edit_text_phone)).setText(phone);
        a.findViewById(R.id.register_button).performClick();
        // The taken bonus leaves the cart at once on register, before the counters come back.
        assertEquals(0, CartManager.getInstance(a).getBonusesCount());
        // The counters are reloaded by an AsyncTask on its shared thread pool, so the wait is for
        // that pool to have no active and no queued task.
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
                return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
            }
        });
        drawer(a, R.string.drawer_bonuses);
        // Two Margheritas earned 2 points and the taken bonus spent its 5.
        assertEquals("-3/5", progress(a, 0));
        // Bonus 2 got its points back when it left the cart and its backend counter is 0, hence
        // 0/3.
        assertEquals("0/3", progress(a, 1));
    }
}
