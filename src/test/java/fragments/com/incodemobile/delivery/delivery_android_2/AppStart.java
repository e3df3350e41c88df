/*
 * Drives a first launch end to end. FullscreenActivity shows the phone form, and the test types a
 * number into it and presses register. It then follows the activity that press starts through
 * AppRunner.start until MainActivity has loaded from the local backend. It prints what the form,
 * the title and the drawer show, and it fails unless MainActivity is reached and the drawer has
 * more than three entries.
 */
package fragments.com.incodemobile.delivery.delivery_android_2;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): a first start as the system makes it, the phone typed into the form, then the
 * load from the backend stand-in; prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Before
    public void setUp() throws Exception {
        // Starts the backend server once for the JVM; clearing the managers' singletons makes this
        // test load data as a fresh process would.
        AppRunner.backend();
        AppRunner.resetSingletons();
    }

    @Test
    public void startsAndShowsTheMainScreen() throws Exception {
        ActivityController<FullscreenActivity> first = Robolectric.buildActivity(FullscreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        android.widget.EditText phone = (android.widget.EditText) first.get().findViewById(R.id.edit_text_phone);
        System.out.println("First start, phone form: " + phone.getText());
        // Appending one character at a time feeds the field one change per digit, as typing does,
        // rather than a single setText.
        for (char digit : "9123456789".toCharArray()) {
            phone.append(String.valueOf(digit));
        }
        System.out.println("Typed: " + phone.getText());
        first.get().findViewById(R.id.register_button).performClick();
        // The intent that register starts is the one handed on, so the second start runs with what
        // the form saved.
        Intent restart = shadowOf(first.get()).getNextStartedActivity();

        ActivityController<MainActivity> main = AppRunner.start(restart);
        // Null means the launch ended on a dialog instead of MainActivity; printing its title and
        // message shows why before the assertion fails.
        if (main == null) {
            ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            System.out.println("Dialog: " + dialog.getTitle() + ": " + dialog.getMessage());
        }
        assertTrue("the start reaches MainActivity", main != null);
        System.out.println("Title: " + AppRunner.title(main.get()));
        ListView drawer = (ListView) main.get().findViewById(R.id.left_drawer);
        System.out.println("Drawer:");
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            System.out.println("  " + drawer.getAdapter().getItem(i));
        }
        assertTrue(drawer.getAdapter().getCount() > 3);
    }
}
