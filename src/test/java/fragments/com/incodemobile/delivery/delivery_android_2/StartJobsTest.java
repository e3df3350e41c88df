/*
 * Runs the two activities as a user would: typing the phone, the splash's loading, the drawer's
 * screens, back presses with the exit dialog, and the settings screen. The helper click performs a
 * drawer item click and idles the main looper so the fragment transaction commits, and top finds
 * the fragment tagged with the name of the last back-stack entry. Each test starts from reset
 * singletons. Tests that switch the backend's discount type or stop the shared backend restore it
 * in finally.
 */
package fragments.com.incodemobile.delivery.delivery_android_2;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.widget.*;

import com.daimajia.slider.library.SliderLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;

import fragments.com.incodemobile.delivery.delivery_android_2.Fragments.*;
import fragments.com.incodemobile.delivery.delivery_android_2.GeoPush.ServiceFirstStartAppAddGeo;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Bonus;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.*;
import fragments.com.incodemobile.delivery.delivery_android_2.stubs.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * First start, loading, the main screen and its drawer, and settings, run as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * The application under test, used to read its services, preferences, strings and started
     * components.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppRunner.backend();
        AppRunner.resetSingletons();
    }

    @Test
    public void firstStartAsksThePhoneGroupsItSavesItAndRestarts() throws Exception {
        // A launcher start with no saved phone shows the phone entry, prefilled with the "7 "
        // prefix.
        FullscreenActivity first = Robolectric.buildActivity(FullscreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        EditText phone = (EditText) first.findViewById(R.id.edit_text_phone);
        assertEquals("7 ", phone.getText().toString());
        // Characters are appended one at a time so the formatter runs on each keystroke, grouping
        // digits 3-3-4 after the prefix.
        for (char c : "9123456789".toCharArray()) {
            phone.append(String.valueOf(c));
        }
        assertEquals("7 912 345 6789", phone.getText().toString());

        // The first start also queues the zone service asynchronously, with geo_data holding the
        // server's points.
        AppRunner.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent geo = shadowOf(app).getNextStartedService();
        assertEquals(ServiceFirstStartAppAddGeo.class.getName(), geo.getComponent().getClassName());
        assertTrue(geo.getStringExtra("geo_data").contains("\"points\""));

        // Register saves the formatted phone under PHONE in UserInfoPrefs and starts the splash
        // again.
        first.findViewById(R.id.register_button).performClick();
        assertEquals("7 912 345 6789", app.getSharedPreferences("UserInfoPrefs", 0).getString("PHONE", null));
        assertEquals(FullscreenActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loadingFillsTheProgressBarThenOpensMainOrEndsInTheExitDialog() throws Exception {
        AppRunner.savePhone("79001112233");
        // With a phone saved, the splash loads and finishes; a bar at 5/5 means every load step
        // advanced it.
        final FullscreenActivity splash = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        AppRunner.waitFor(() -> splash.isFinishing());
        ProgressBar bar = (ProgressBar) splash.findViewById(R.id.progressbar_image_fullscreen);
        assertEquals("5/5", bar.getProgress() + "/" + bar.getMax());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // The second run has no active network and no backend, so AppRunner.start returns null and
        // the exit dialog shows the internet error message.
        AppRunner.resetSingletons();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Field shared = AppRunner.class.getDeclaredField("backend");
        shared.setAccessible(true);
        // Server down: the shared stand-in stops for this start only.
        ((BackendServer) shared.get(null)).stop();
        shared.set(null, null);
        try {
            assertNull(AppRunner.start());
        } finally {
            AppRunner.backend();
        }
        assertEquals(app.getString(R.string.exit_message_internet_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void mainScreenDrawerOpensEachScreenAndBackAsksToExit() throws Exception {
        AppRunner.savePhone("79001112233");
        MainActivity main = AppRunner.start().get();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < drawer.getCount(); i++) {
            titles.add((String) drawer.getItemAtPosition(i));
        }
        // The drawer order that the screens array and the click positions below rely on.
        assertEquals(Arrays.asList("Главная", "Акции", "Адреса", "Бонусы", "Условия доставки", "Пицца", "Роллы", "Напитки",
                "Настройки", "Выход"), titles);
        assertEquals("Главная", AppRunner.title(main));
        Fragment about = top(main);
        assertTrue(about instanceof FragmentSlideShow);
        assertTrue(((TextView) about.getView().findViewById(R.id.delivery_about_us)).getText().toString().startsWith("Мы"));
        assertEquals("http://127.0.0.1:8080/images/about_1.png",
                ((SliderLayout) about.getView().findViewById(R.id.slider)).getCurrentSlider().getUrl());

        // Indexed by drawer position 0 to 8; positions 5 to 7 are the three product sections,
        // which all use FragmentProductList.
        Class<?>[] screens = {FragmentSlideShow.class, FragmentEvents.class, FragmentRestaraunts.class,
                FragmentBonusList.class, FragmentDeliveryConditions.class, FragmentProductList.class,
                FragmentProductList.class, FragmentProductList.class, FragmentSettings.class};
        for (int i = 0; i < screens.length; i++) {
            click(drawer, i);
            assertTrue(titles.get(i), screens[i].isInstance(top(main)));
            // After the delivery conditions and settings screens, back is pressed before the next
            // drawer item is clicked.
            if (i == 4 || i == 8) {
                main.onBackPressed();
                idle();
            }
        }

        // From the events screen, the first back opens the drawer instead of leaving; the second
        // back, with the drawer open, asks to confirm the exit.
        click(drawer, 1);
        DrawerLayout layout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        main.onBackPressed();
        for (int i = 0; i < 50; i++) { // lets the drawer slide open
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // computeScroll advances the drawer's slide after each 20 ms idle; 50 rounds give it
            // one second of looper time.
            layout.computeScroll();
        }
        assertTrue(layout.isDrawerOpen(drawer));
        main.onBackPressed();
        idle();
        assertEquals(app.getString(R.string.confirm_exit), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());

        // In a fresh MainActivity, the last drawer item finishes the activity directly, with no
        // dialog.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        click((ListView) again.findViewById(R.id.left_drawer), titles.size() - 1);
        assertTrue(again.isFinishing());
    }

    @Test
    public void settingsChangeThePhoneReloadsBonusesAndDiscount() throws Exception {
        BackendServer backend = AppRunner.backend();
        // The card type makes the card option visible for the first phone, so its later
        // disappearance shows that the discount was reloaded.
        backend.setDiscountType("card");
        try {
            AppRunner.savePhone("79123456789");
            MainActivity main = AppRunner.start().get();
            assertTrue(DiscountManager.getInstance(main).cardOptionVisible());
            Bonus bonus = BonusManager.getInstance(main).getByID("2");
            CartManager.getInstance(main).addBonusToCart(bonus);

            ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
            // Settings is the second-to-last drawer item, just above the exit item.
            click(drawer, drawer.getCount() - 2);
            FragmentSettings settings = (FragmentSettings) top(main);
            ((EditText) settings.getView().findViewById(R.id.edit_text_phone)).setText("+7 900 404 0404");
            settings.getView().findViewById(R.id.register_button).performClick();
            // The new phone is typed as "+7 900 404 0404" but registered as "79004040404", so the
            // wait also checks that it is normalised. Changing the phone drops the bonus from the
            // cart, zeroes the bonus's current value and the discount, and leaves the drawer label
            // unchanged.
            AppRunner.waitFor(() -> !DiscountManager.getInstance(main).cardOptionVisible()
                    && backend.getPushKey("79004040404") != null);
            assertFalse(CartManager.getInstance(main).bonusContainsInCart("2"));
            assertEquals(0, bonus.getCurrentValueBonus());
            assertEquals(0, DiscountManager.getInstance(main).getDiscount());
            assertEquals("Настройки", drawer.getItemAtPosition(drawer.getCount() - 2));
        } finally {
            backend.setDiscountType("outsum");
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(ListView drawer, int position) {
        // No row view is passed, and the position also serves as the item id.
        drawer.performItemClick(null, position, position);
        idle();
    }

    private static Fragment top(MainActivity main) {
        FragmentManager fm = main.getSupportFragmentManager();
        // The top fragment is found by tag, using the last back-stack entry's name. An empty back
        // stack makes getBackStackEntryAt(-1) throw.
        return fm.findFragmentByTag(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName());
    }
}
