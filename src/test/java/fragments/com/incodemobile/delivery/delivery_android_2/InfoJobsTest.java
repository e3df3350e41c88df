/*
 * Robolectric tests that open the info screens from the drawer as a user would and check what they
 * show. They cover an event and a restaurant opened from their lists, the delivery conditions
 * text, the outsum discount applied to the cart and the discount card tied to the phone. Each test
 * saves its own phone before starting MainActivity. Drawer items are clicked by title, the main
 * looper is idled after each step, and images are awaited through AppRunner.waitFor until the real
 * bitmap replaces the placeholder.
 */
package fragments.com.incodemobile.delivery.delivery_android_2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Info jobs, driven as a user: events, addresses, delivery conditions and the discounts.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoJobsTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppRunner.backend();
        AppRunner.resetSingletons();
    }

    private void start(String phone) throws Exception {
        AppRunner.savePhone(phone);
        activity = AppRunner.start().get();
    }

    private void drawer(String title) {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // The last item with that title wins; with none the assertion fails with the title as its
        // message.
        int pos = -1;
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (title.equals(drawer.getAdapter().getItem(i))) pos = i;
        }
        assertTrue(title, pos >= 0);
        drawer.performItemClick(null, pos, pos);
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int listId, int position) {
        // Idles first so pending transactions and layout are done before the row is read.
        idle();
        return ((ListView) activity.findViewById(listId)).getChildAt(position);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the image view shows a loaded bitmap of the given width (placeholders are 48 px). */
    private Bitmap loaded(final ImageView view, final int width) throws Exception {
        // Polls until the drawable is a bitmap of the wanted width, then returns that bitmap for
        // the caller to inspect.
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width;
            }
        });
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void eventOpensFromTheList() throws Exception {
        start("79000000701");
        drawer(activity.getString(R.string.drawer_events));
        View second = row(R.id.events_list, 1);
        assertEquals("Роллы на выходных", ((TextView) second.findViewById(R.id.event_name)).getText().toString());
        second.performClick();
        idle();
        assertEquals("Роллы на выходных", AppRunner.title(activity));
        assertEquals("В субботу и воскресенье скидка 15% на все роллы.", text(R.id.event_description));
        // A width of 64 tells the loaded image from the 48 px placeholder.
        loaded((ImageView) activity.findViewById(R.id.event_image), 64);
        activity.onBackPressed();
        idle();
        // Back from the event returns to the events list.
        assertEquals(activity.getString(R.string.drawer_events), AppRunner.title(activity));
    }

    @Test
    public void restaurantOpensAndItsPhoneDials() throws Exception {
        start("79000000702");
        drawer(activity.getString(R.string.drawer_adresses));
        row(R.id.restaraunts_list, 1).performClick();
        idle();
        assertEquals("Ресторан на Мира", AppRunner.title(activity));
        assertEquals("пр. Мира, 25", text(R.id.adressText));
        assertTrue(text(R.id.descriptionText).startsWith("Зал на 25 мест"));
        loaded((ImageView) activity.findViewById(R.id.productimage), 64);
        // Tapping the phone starts a dial intent carrying the number as shown.
        activity.findViewById(R.id.phoneText).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("+7 (912) 000-00-02", dial.getData().getSchemeSpecificPart());
    }

    @Test
    public void deliveryConditionsShowNameAndDescription() throws Exception {
        start("79000000703");
        drawer("Условия доставки");
        assertEquals("Условия доставки", AppRunner.title(activity));
        assertTrue(text(R.id.deliveryconditionstext).startsWith("Доставка ежедневно с 10:00 до 23:00."));
    }

    @Test
    public void outsumTierOfTheCartTotalAppliesToTotals() throws Exception {
        start("79000000704");
        drawer("Пицца");
        // Row 0 is the subsection; Маргарита 390, Пепперони 450, then one more Маргарита: 1230.
        row(R.id.product_list, 1).findViewById(R.id.tvButton).performClick();
        row(R.id.product_list, 2).findViewById(R.id.tvButton).performClick();
        row(R.id.product_list, 1).findViewById(R.id.rise_up).performClick();
        // In outsum mode the row price stays undiscounted; only the total changes.
        assertTrue(((TextView) row(R.id.product_list, 1).findViewById(R.id.tvButton)).getText().toString()
                .startsWith("390.0"));
        // 1230 at 5 % is 1168.5.
        assertEquals("1168.5 руб.", text(R.id.money));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.cart_item_id));
        idle();
        assertEquals("1230 Р.", text(R.id.real_price));
        // The discount shown is 5 % of 1230, 61.5.
        assertEquals("Скидка 5% (61.5)", text(R.id.information_discount));
    }

    @Test
    public void cardOfThePhoneAppliesAndIsShown() throws Exception {
        // The card type is set only for the start, then put back to outsum in finally so later
        // tests keep it.
        AppRunner.backend().setDiscountType("card");
        try {
            start("79123456789");
        } finally {
            AppRunner.backend().setDiscountType("outsum");
        }
        drawer("Пицца");
        // The card discount reaches row prices: 390 at 10 % is 351.
        assertTrue(((TextView) row(R.id.product_list, 1).findViewById(R.id.tvButton)).getText().toString()
                .startsWith("351.0"));
        drawer(activity.getString(R.string.drawer_card_view));
        // The card view hides the action bar.
        assertFalse(activity.getSupportActionBar().isShowing());
        // The phone shows the 1920x1200 card, loaded at half size and turned upright, painted with the
        // card's number.
        Bitmap card = loaded((ImageView) activity.findViewById(R.id.image_discount_card), 600);
        assertTrue(shadowOf(card).getDescription(), shadowOf(card).getDescription().contains("rotate 90.0"));
        assertEquals("7700000012", activity.getSupportFragmentManager().findFragmentByTag("FragmentDiscountCardView")
                .getArguments().getString("cart_number"));
        activity.onBackPressed();
        idle();
        assertTrue(activity.getSupportActionBar().isShowing());
        // Left through the drawer, the card view is popped and the bar comes back too.
        drawer(activity.getString(R.string.drawer_card_view));
        drawer(activity.getString(R.string.drawer_events));
        assertTrue(activity.getSupportActionBar().isShowing());
        // Left before its image has come, the card view drops the late image.
        ImageLoader.getInstance().clearMemoryCache();
        drawer(activity.getString(R.string.drawer_card_view));
        drawer(activity.getString(R.string.drawer_events));
        // Gives the late image time to come back; the test passes only if its arrival throws
        // nothing.
        Thread.sleep(1000);
        idle();
    }
}
