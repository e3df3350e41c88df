package fragments.com.incodemobile.delivery.delivery_android_2;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import fragments.com.incodemobile.delivery.delivery_android_2.Fragments.FragmentEventView;
import fragments.com.incodemobile.delivery.delivery_android_2.Fragments.FragmentProductList;
import fragments.com.incodemobile.delivery.delivery_android_2.Fragments.FragmentProductView;
import fragments.com.incodemobile.delivery.delivery_android_2.Fragments.FragmentProductViewPager;
import fragments.com.incodemobile.delivery.delivery_android_2.Fragments.FragmentRestarauntView;
import fragments.com.incodemobile.delivery.delivery_android_2.Fragments.FragmentBonusViewPager;
import fragments.com.incodemobile.delivery.delivery_android_2.Fragments.FragmentSlideShow;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Product;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.SectionItem;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.BonusManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.EventManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.ProductManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.RestaurantManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tablet layout: lists on the left (fragCont), the chosen item's details in the right
 * pane (fragCont2), and settings, cart, order form and payment screens as dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
public class TabletJobsTest {
    @Before
    public void setUp() throws Exception {
        AppRunner.backend();
        AppRunner.resetSingletons();
        AppRunner.savePhone("9100000010");
    }

    @Test
    public void browsingFillsTheRightPane() throws Exception {
        ActivityController<MainActivity> main = AppRunner.start();
        MainActivity a = main.get();
        SectionItem first = ProductManager.getInstance(a).getArrayListSection().get(0);
        assertEquals(first.getId(), pane(a, R.id.fragCont).getArguments().getString(FragmentProductList.TAG_SECTION_ID));
        assertTrue(pane(a, R.id.fragCont2) instanceof FragmentProductViewPager);
        assertEquals(first.getSectionProducts().get(0).getName(), AppRunner.title(a));
        Dialog about = dialog(a, FragmentSlideShow.class);
        assertTrue(about.isShowing());
        about.cancel();
        main.newIntent(new Intent());
        idle();
        assertNull("about-us is shown once", a.getSupportFragmentManager().findFragmentByTag("FragmentSlideShow"));

        SectionItem second = ProductManager.getInstance(a).getArrayListSection().get(1);
        drawer(a, second.getName());
        assertTrue(pane(a, R.id.fragCont2) instanceof FragmentProductViewPager);
        assertEquals(second.getSectionProducts().get(0).getName(), AppRunner.title(a));

        drawer(a, a.getString(R.string.drawer_events));
        row(a, R.id.events_list, 1).performClick();
        idle();
        assertTrue(pane(a, R.id.fragCont2) instanceof FragmentEventView);
        assertEquals(EventManager.getInstance(a).getArrayList().get(1).getName(), AppRunner.title(a));

        drawer(a, a.getString(R.string.drawer_adresses));
        row(a, R.id.restaraunts_list, 1).findViewById(R.id.cart_item_id).performClick();
        idle();
        assertTrue(pane(a, R.id.fragCont2) instanceof FragmentRestarauntView);
        assertEquals(RestaurantManager.getInstance(a).getRestaurantList().get(1).getName(), AppRunner.title(a));

        drawer(a, a.getString(R.string.drawer_bonuses));
        row(a, R.id.bonus_list, 1).findViewById(R.id.cart_item_id).performClick();
        idle();
        assertTrue(pane(a, R.id.fragCont2) instanceof FragmentBonusViewPager);
        assertEquals(BonusManager.getInstance(a).getArrayList().get(1).getName(), AppRunner.title(a));

        drawer(a, a.getString(R.string.drawer_settings));
        assertTrue(dialog(a, "FragmentSettings").isShowing());
    }

    @Test
    public void orderingRunsThroughDialogs() throws Exception {
        MainActivity a = AppRunner.start().get();
        dialog(a, FragmentSlideShow.class).cancel();
        idle();
        Product first = ProductManager.getInstance(a).getArrayListSection().get(0).getSectionProducts().get(0);
        View plus = page(a, first.getId()).findViewById(R.id.rise_up);
        plus.performClick();
        plus.performClick();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.cart_item_id));
        idle();
        Dialog cart = dialog(a, "FragmentCart");
        int price = first.getPrice();
        String total = ((TextView) cart.findViewById(R.id.text_buy)).getText().toString();
        assertTrue(total, total.startsWith(a.getString(R.string.count_sum_tablet_cart)) && total.contains(String.valueOf(2 * price)));

        cart.findViewById(R.id.confirm_order).performClick();
        idle();
        Dialog form = dialog(a, "FragmentForm");
        ((EditText) form.findViewById(R.id.name)).setText("Ivan");
        ((EditText) form.findViewById(R.id.street)).setText("Lenina");
        ((EditText) form.findViewById(R.id.house)).setText("1");
        form.findViewById(R.id.sendtoserver).performClick();
        idle();
        dialog(a, "FragmentDialogChoosePaymentMethod").findViewById(R.id.button_pay_method_card).performClick();
        idle();
        Dialog pay = dialog(a, "FragmentPaymentForm");
        assertTrue(pay.isShowing());
        assertTrue(((TextView) pay.findViewById(R.id.payment_amount)).getText().toString().contains(String.valueOf(2 * price)));
        assertEquals("the left list stays under the dialogs", 1, a.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void cardIsPaintedEvenWhereItsTempFileCannotBeWritten() throws Exception {
        AppRunner.backend().setDiscountType("card");
        AppRunner.savePhone("79123456789");
        MainActivity a;
        try {
            a = AppRunner.start().get();
        } finally {
            AppRunner.backend().setDiscountType("outsum");
        }
        dialog(a, FragmentSlideShow.class).cancel();
        // A folder where convertToMutable wants its temp file: the file cannot be written.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "temp.tmp").mkdirs());
        drawer(a, a.getString(R.string.drawer_card_view));
        final ImageView card = (ImageView) dialog(a, "FragmentDiscountCardView").findViewById(R.id.image_discount_card);
        AppRunner.waitFor(() -> card.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) card.getDrawable()).getBitmap().getWidth() == 1920);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment pane(MainActivity a, int id) {
        return a.getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * The right pane's pager page showing the given product.
     */
    private static View page(MainActivity a, String productId) {
        for (Fragment f : pane(a, R.id.fragCont2).getChildFragmentManager().getFragments()) {
            if (f != null && productId.equals(f.getArguments().getString(FragmentProductView.PUB_STRING))) {
                return f.getView();
            }
        }
        throw new AssertionError("no page for " + productId);
    }

    private static Dialog dialog(MainActivity a, Class<?> c) {
        return dialog(a, c.getSimpleName());
    }

    private static Dialog dialog(MainActivity a, String tag) {
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void drawer(MainActivity a, String title) {
        ListView d = (ListView) a.findViewById(R.id.left_drawer);
        for (int i = 0; i < d.getAdapter().getCount(); i++) {
            if (title.equals(d.getAdapter().getItem(i))) {
                d.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no drawer entry " + title);
    }

    private static View row(MainActivity a, int listId, int position) {
        ListView list = (ListView) a.findViewById(R.id.fragCont).findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }
}
