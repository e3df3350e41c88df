package fragments.com.incodemobile.delivery.delivery_android_2;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import fragments.com.incodemobile.delivery.delivery_android_2.Fragments.FragmentBonusList;
import fragments.com.incodemobile.delivery.delivery_android_2.Fragments.FragmentDeliveryConditions;
import fragments.com.incodemobile.delivery.delivery_android_2.Fragments.FragmentEvents;
import fragments.com.incodemobile.delivery.delivery_android_2.Fragments.FragmentProductList;
import fragments.com.incodemobile.delivery.delivery_android_2.Fragments.FragmentRestaraunts;
import fragments.com.incodemobile.delivery.delivery_android_2.Fragments.FragmentSettings;
import fragments.com.incodemobile.delivery.delivery_android_2.Fragments.FragmentSlideShow;
import fragments.com.incodemobile.delivery.delivery_android_2.GeoPush.ServiceFirstStartAppAddGeo;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Bonus;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.BonusManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.CartManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.DiscountManager;
import fragments.com.incodemobile.delivery.delivery_android_2.stubs.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 4: first start, loading and the main screen with its drawer, run from the launcher as a
 * user would.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppRunner.backend();
        AppRunner.resetSingletons();
    }

    @Test
    public void firstStartAsksThePhoneGroupsItSavesItAndRestarts() throws Exception {
        ActivityController<FullscreenActivity> first = Robolectric.buildActivity(FullscreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        EditText phone = (EditText) first.get().findViewById(R.id.edit_text_phone);
        assertEquals("7 ", phone.getText().toString());
        for (char c : "9123456789".toCharArray()) {
            phone.append(String.valueOf(c));
        }
        assertEquals("7 912 345 6789", phone.getText().toString());

        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null;
            }
        });
        Intent geo = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ServiceFirstStartAppAddGeo.class.getName(), geo.getComponent().getClassName());
        assertTrue(geo.getStringExtra("geo_data").contains("\"points\""));

        first.get().findViewById(R.id.register_button).performClick();
        assertEquals("7 912 345 6789", app.getSharedPreferences("UserInfoPrefs", 0).getString("PHONE", null));
        assertFalse(app.getSharedPreferences("FirstStartApp", 0).getBoolean("NAME", true));
        assertTrue(first.get().isFinishing());
        Intent restart = shadowOf(first.get()).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void loadingFillsTheProgressBarThenOpensMainOrEndsInTheExitDialog() throws Exception {
        AppRunner.savePhone("79001112233");
        final FullscreenActivity splash = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return splash.isFinishing();
            }
        });
        ProgressBar bar = (ProgressBar) splash.findViewById(R.id.progressbar_image_fullscreen);
        assertEquals(5, bar.getMax());
        assertEquals(5, bar.getProgress());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        AppRunner.resetSingletons();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Field shared = AppRunner.class.getDeclaredField("backend");
        shared.setAccessible(true);
        synchronized (AppRunner.class) {
            ((BackendServer) shared.get(null)).stop();
            shared.set(null, null);
            try {
                assertNull(AppRunner.start());
            } finally {
                AppRunner.backend();
            }
        }
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(app.getString(R.string.exit_message_title), dialog.getTitle());
        assertEquals(app.getString(R.string.exit_message_internet_error), dialog.getMessage());
    }

    @Test
    public void mainScreenDrawerOpensEachScreenAndBackAsksToExit() throws Exception {
        AppRunner.savePhone("79001112233");
        MainActivity main = AppRunner.start().get();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            titles.add((String) drawer.getAdapter().getItem(i));
        }
        assertEquals(Arrays.asList(s(R.string.drawer_main_screen), s(R.string.drawer_events), s(R.string.drawer_adresses),
                s(R.string.drawer_bonuses), "Условия доставки", "Пицца", "Роллы", "Напитки", s(R.string.drawer_settings),
                s(R.string.drawer_exit)), titles);
        assertEquals(s(R.string.drawer_main_screen), AppRunner.title(main));
        Fragment about = top(main);
        assertTrue(about instanceof FragmentSlideShow);
        assertEquals("Мы готовим пиццу и роллы из свежих продуктов и доставляем их горячими.",
                ((TextView) about.getView().findViewById(R.id.delivery_about_us)).getText().toString());
        SliderLayout slider = (SliderLayout) about.getView().findViewById(R.id.slider);
        assertEquals("http://127.0.0.1:8080/images/about_1.png", slider.getCurrentSlider().getUrl());
        int slides = 0;
        for (int i = 0; i < slider.getChildCount(); i++) {
            if (slider.getChildAt(i) instanceof ViewPagerEx) {
                slides = ((InfinitePagerAdapter) ((ViewPagerEx) slider.getChildAt(i)).getAdapter()).getRealCount();
            }
        }
        assertEquals(2, slides);

        Class<?>[] screens = {FragmentSlideShow.class, FragmentEvents.class, FragmentRestaraunts.class,
                FragmentBonusList.class, FragmentDeliveryConditions.class, FragmentProductList.class,
                FragmentProductList.class, FragmentProductList.class, FragmentSettings.class};
        for (int i = 0; i < screens.length; i++) {
            click(drawer, i);
            assertTrue(titles.get(i) + " opens " + screens[i].getSimpleName(), screens[i].isInstance(top(main)));
            if (i >= 5 && i <= 7) {
                assertEquals(titles.get(i), AppRunner.title(main));
            }
            if (i == 4 || i == 8) {
                main.onBackPressed();
                idle();
            }
        }

        click(drawer, 1);
        DrawerLayout layout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        main.onBackPressed();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            layout.computeScroll();
        }
        assertTrue(layout.isDrawerOpen(drawer));
        main.onBackPressed();
        idle();
        ShadowAlertDialog confirm = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(s(R.string.confirm_exit), confirm.getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        click((ListView) again.findViewById(R.id.left_drawer), titles.size() - 1);
        assertTrue(again.isFinishing());
    }

    @Test
    public void settingsChangeThePhoneReloadsBonusesAndDiscount() throws Exception {
        BackendServer backend = AppRunner.backend();
        backend.setDiscountType("card");
        try {
            AppRunner.savePhone("79123456789");
            MainActivity main = AppRunner.start().get();
            assertTrue(DiscountManager.getInstance(main).cardOptionVisible());
            Bonus bonus = BonusManager.getInstance(main).getByID("2");
            CartManager.getInstance(main).addBonusToCart(bonus);

            ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
            click(drawer, drawer.getAdapter().getCount() - 2);
            FragmentSettings settings = (FragmentSettings) top(main);
            EditText phone = (EditText) settings.getView().findViewById(R.id.edit_text_phone);
            phone.setText("+7 900 404 0404");
            settings.getView().findViewById(R.id.register_button).performClick();
            idle();
            final MainActivity m = main;
            AppRunner.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !DiscountManager.getInstance(m).cardOptionVisible();
                }
            });
            assertFalse(CartManager.getInstance(main).bonusContainsInCart("2"));
            assertEquals(0, bonus.getCurrentValueBonus());
            assertEquals(-1, ((ArrayAdapter<String>) drawer.getAdapter()).getPosition(s(R.string.drawer_card_view)));
            assertEquals("+7 900 404 0404", app.getSharedPreferences("UserInfoPrefs", 0).getString("PHONE", null));
            final BackendServer b = backend;
            AppRunner.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return b.getPushKey("79004040404") != null;
                }
            });
        } finally {
            backend.setDiscountType("outsum");
        }
    }

    private String s(int id) {
        return app.getString(id);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(ListView drawer, int position) {
        drawer.performItemClick(null, position, position);
        idle();
    }

    private static Fragment top(MainActivity main) {
        FragmentManager fm = main.getSupportFragmentManager();
        return fm.findFragmentByTag(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName());
    }
}
