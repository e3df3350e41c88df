package fragments.com.incodemobile.delivery.delivery_android_2;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import fragments.com.incodemobile.delivery.delivery_android_2.stubs.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: runs the app the way a user starts it, against the backend stand-in started once per
 * test JVM.
 */
public final class AppRunner {
    private static BackendServer backend;

    private AppRunner() {
    }

    public static synchronized BackendServer backend() throws Exception {
        if (backend == null) {
            backend = BackendServer.start();
            Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
                @Override
                public void run() {
                    backend.stop();
                }
            }));
        }
        return backend;
    }

    /**
     * Has the backend answer path with handler until restoreHandler.
     */
    public static void answer(String path, HttpHandler handler) throws Exception {
        HttpServer http = backend().getHttpServer();
        http.removeContext(path);
        http.createContext(path, handler);
    }

    /**
     * Puts the stand-in's own handler (a class of its package, or nested in BackendServer) back on path.
     */
    public static void restoreHandler(String path, String className) throws Exception {
        Constructor<?> c = Class.forName(BackendServer.class.getPackage().getName() + "." + className)
                .getDeclaredConstructors()[0];
        c.setAccessible(true);
        answer(path, (HttpHandler) (c.getParameterCount() == 0 ? c.newInstance() : c.newInstance(backend())));
    }

    /**
     * Empties the app's singletons, as a new process would have them.
     */
    public static void resetSingletons() throws Exception {
        String[] managers = {"AboutUsManager", "BonusManager", "CartManager", "DiscountManager", "EventManager",
                "InfoManager", "ProductManager", "RestaurantManager"};
        for (String name : managers) {
            Class<?> c = Class.forName("fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers." + name);
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /**
     * Saves the phone as the first start's form does and marks the first start done.
     */
    public static void savePhone(String phone) {
        RuntimeEnvironment.getApplication().getSharedPreferences("UserInfoPrefs", 0).edit()
                .putString("PHONE", phone).commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("FirstStartApp", 0).edit()
                .putBoolean("NAME", false).commit();
    }

    /**
     * Runs the main looper until the condition holds, letting background tasks finish.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the launcher activity with the given intent and follows it to MainActivity once it has
     * loaded. Returns null when the start ends elsewhere (the exit dialog).
     */
    public static ActivityController<MainActivity> start(Intent launch) throws Exception {
        final ActivityController<FullscreenActivity> splash =
                Robolectric.buildActivity(FullscreenActivity.class, launch).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return splash.get().isFinishing() || org.robolectric.shadows.ShadowDialog.getLatestDialog() != null;
            }
        });
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        if (next == null || !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            return null;
        }
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    public static ActivityController<MainActivity> start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), FullscreenActivity.class.getName());
        return start(launch);
    }

    public static String title(Activity activity) {
        return String.valueOf(((android.support.v7.app.ActionBarActivity) activity).getSupportActionBar().getTitle());
    }
}
