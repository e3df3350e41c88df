/*
 * Drives the cart and ordering screens through MainActivity's fragments, each found by tag after
 * idling the main looper. start saves a phone, launches the app and puts products in the cart by
 * id, and sendForm walks the cart, the form and the payment choice. An order's end is read in two
 * places: the result dialog that awaitDialog waits for, and the XML file uploaded into the
 * backend's FTP root, which uploadedOrders reads and deletes. The card test swaps the backend's
 * /pay handler and puts the default back in finally, because the server serves every test in the
 * JVM.
 */
package fragments.com.incodemobile.delivery.delivery_android_2;

import android.app.*;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.*;

import com.sun.net.httpserver.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;

import de.timroes.android.listview.EnhancedListView;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cart jobs as a user does them: cart, order form, payment choice, sending. Helpers are shared
 * with CartRulesTest.
 */
@RunWith(RobolectricTestRunner.class)
public class CartJobsTest {
    @Before
    public void setUp() throws Exception {
        AppRunner.backend();
        AppRunner.resetSingletons();
    }

    static MainActivity start(String phone, String... productIds) throws Exception {
        AppRunner.savePhone(phone);
        MainActivity a = AppRunner.start().get();
        for (String id : productIds) {
            CartManager.getInstance(a).addProductToCart(ProductManager.getInstance(a).getByID(id));
        }
        return a;
    }

    static View screen(MainActivity a, String tag) {
        // A second of looper time lets delayed posts and fragment transactions run; the result is
        // null when no fragment has the tag or it has no view yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null ? null : f.getView();
    }

    static View openCart(MainActivity a) {
        a.onOptionsItemSelected(new RoboMenuItem(R.id.cart_item_id));
        return screen(a, "FragmentCart");
    }

    /** Confirms the cart, fills and sends the form: the payment choice, if shown. */
    static View sendForm(MainActivity a) {
        // The cart must reach the 500 minimum the form test checks; below it no FragmentForm
        // exists and form is null.
        openCart(a).findViewById(R.id.confirm_order).performClick();
        View form = screen(a, "FragmentForm");
        set(form, R.id.name, "Анна");
        set(form, R.id.street, "Садовая");
        set(form, R.id.house, "3");
        form.findViewById(R.id.sendtoserver).performClick();
        return screen(a, "FragmentDialogChoosePaymentMethod");
    }

    static void set(View v, int id, String text) {
        ((EditText) v.findViewById(id)).setText(text);
    }

    /**
     * Joins the texts with single spaces, e.g. a cart row's name, count and sum as "Маргарита 3
     * 1170 руб.".
     */
    static String text(View v, int... ids) {
        String s = "";
        for (int id : ids) {
            s += (s.isEmpty() ? "" : " ") + ((TextView) v.findViewById(id)).getText();
        }
        return s;
    }

    static String clickAndWait(View clicked) throws Exception {
        // Clearing the recorded dialogs keeps a dialog from before the click from ending the wait.
        ShadowAlertDialog.reset();
        clicked.performClick();
        return awaitDialog();
    }

    /** Waits for the dialog ending an upload or payment: its title and message. */
    static String awaitDialog() throws Exception {
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                // ProgressDialog is a subclass of AlertDialog, so it must be ruled out explicitly.
                return d != null && !(d instanceof ProgressDialog);
            }
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle() + ": "
                + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
    }

    /** The texts of the orders uploaded today, oldest first; their files are removed. */
    static List<String> uploadedOrders() throws Exception {
        // Order files are named orderdata_ and the date as yyyyMMdd; the prefix limits the read to
        // today's uploads.
        final String today = "orderdata_" + new SimpleDateFormat("yyyyMMdd").format(new Date());
        File[] files = new File(AppRunner.backend().getFtpRoot(), "orders").listFiles((dir, name) -> name.startsWith(today));
        Arrays.sort(files);
        List<String> orders = new ArrayList<>();
        for (File f : files) {
            orders.add(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
            // Deleting each file read means a later call sees only orders uploaded after it.
            assertTrue(f.delete());
        }
        return orders;
    }

    /** The newest order uploaded today; all of today's files are removed. */
    static String uploadedOrder() throws Exception {
        List<String> orders = uploadedOrders();
        // Throws IndexOutOfBoundsException when nothing was uploaded today.
        return orders.get(orders.size() - 1);
    }

    @Test
    public void cartScreenShowsRowsDiscountSwipeAndClear() throws Exception {
        // Three of product 101 make one row with count 3, 3 × 390 = 1170; bonus 1 is a row of its
        // own priced 0.
        MainActivity a = start("79005550601", "101", "101", "101");
        CartManager cart = CartManager.getInstance(a);
        cart.addBonusToCart(BonusManager.getInstance(a).getByID("1"));
        View v = openCart(a);
        EnhancedListView list = (EnhancedListView) v.findViewById(R.id.list);
        int[] row = {R.id.et_name, R.id.productcount, R.id.itemsummary};
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Маргарита 3 1170 руб.", text(list.getAdapter().getView(0, null, list), row));
        assertEquals("Маргарита в подарок 1 0 P.", text(list.getAdapter().getView(1, null, list), row));
        // 5% of 1170 is 58.5.
        assertEquals("Скидка 5% (58.5)", text(v, R.id.information_discount));

        // Swipes the bonus row away; the two seconds let the delete finish, after which one
        // product row and no bonus remain, giving 1.
        list.delete(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, list.getAdapter().getCount() + cart.getBonusesCount());
        // Clear all empties products, rows and sum at once and hides the confirm button.
        v.findViewById(R.id.clear_all).performClick();
        assertEquals(0, list.getAdapter().getCount() + cart.getProductsCount() + cart.getCountSum());
        assertEquals(View.GONE, v.findViewById(R.id.confirm_order).getVisibility());
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Reopened after back, the empty cart's view has no list at all.
        assertNull(openCart(a).findViewById(R.id.list));
    }

    @Test
    public void orderFormNeedsMinimumSumFieldsAndSavesThem() throws Exception {
        // Saved details that the form must show on opening.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserInfoPrefs", 0).edit()
                .putString("NAME", "Иван").putString("STREET", "Ленина").putString("HOUSE", "5").commit();
        MainActivity a = start("79005550603", "101");
        View cart = openCart(a), confirm = cart.findViewById(R.id.confirm_order);
        // One 101 is 390, below the 500 minimum: a toast and no form; a second brings the sum to
        // 780.
        confirm.performClick();
        assertEquals("Минимальная сумма заказа 500 руб.", ShadowToast.getTextOfLatestToast());
        assertNull(screen(a, "FragmentForm"));

        CartManager.getInstance(a).addProductToCart(ProductManager.getInstance(a).getByID("101"));
        confirm.performClick();
        View form = screen(a, "FragmentForm"), send = form.findViewById(R.id.sendtoserver);
        int[] fields = {R.id.name, R.id.street, R.id.house, R.id.phonenumber};
        assertEquals("Иван Ленина 5 79005550603", text(form, fields));
        // The phone field has no key listener, so the number saved at start cannot be typed over.
        assertNull(((EditText) form.findViewById(R.id.phonenumber)).getKeyListener());
        String[] messages = {"Введите Ваше имя", "Введите название улицы", "Введите номер здания",
                "Введите контактный номер телефона"};
        // Each required field is emptied in turn and must show its own alert message, then
        // restored so the next check fails only on its own field.
        for (int i = 0; i < fields.length; i++) {
            String was = text(form, fields[i]);
            set(form, fields[i], "");
            send.performClick();
            assertEquals(messages[i], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            set(form, fields[i], was);
        }
        set(form, R.id.street, "Мира");
        send.performClick();
        // Sending saves the edited street to UserInfoPrefs and opens the payment choice.
        assertEquals("Мира", a.getSharedPreferences("UserInfoPrefs", 0).getString("STREET", ""));
        assertNotNull(screen(a, "FragmentDialogChoosePaymentMethod"));
    }

    @Test
    public void cashOrderIsUploadedAndEmptiesTheCart() throws Exception {
        MainActivity a = start("79005550604", "101", "101");
        CartManager cart = CartManager.getInstance(a);
        cart.addBonusToCart(BonusManager.getInstance(a).getByID("2"));
        View choose = sendForm(a);
        assertEquals("Картой Наличными", text(choose, R.id.button_pay_method_card, R.id.button_pay_method_cash));
        assertTrue(clickAndWait(choose.findViewById(R.id.button_pay_method_cash)).startsWith("Заказ принят"));
        String order = uploadedOrder();
        // The uploaded XML holds two 101 at 390 with payment 0 for cash, then bonus 2 once in
        // bonus_data.
        assertTrue(order, order.contains("<phone>79005550604</phone>") && order.contains("<quantity>2</quantity><price>390</price></product><payment>0</payment>"
                + "</orderdata><bonus_data><bonus><bonus_id>2</bonus_id><bonus_quantity>1</bonus_quantity>"));
        // update_bonus applied the order
        URLConnection c = new URL("http://127.0.0.1:8080/request").openConnection();
        c.setDoOutput(true);
        // Queries the backend's /request directly: bonus 2's counter is -3, its sum 3 spent from
        // 0, so the upload has applied the order.
        c.getOutputStream().write("application=1&query=bonuses&phone=79005550604".getBytes());
        assertTrue(new Scanner(c.getInputStream()).nextLine().contains("2},{\"bonus_id\":\"2\",\"counter\":-3}"));

        // Confirming the result closes the form and the payment choice and empties the cart,
        // bonuses included.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertNull(screen(a, "FragmentForm"));
        assertNull(screen(a, "FragmentDialogChoosePaymentMethod"));
        assertEquals(0, cart.getProductsCount() + cart.getBonusesCount());
    }

    @Test
    public void cardPaymentRefusedByTheStandInThenPaid() throws Exception {
        MainActivity a = start("79005550605", "101", "101");
        // Card opens the payment form, which asks for the cart total, 780.0.
        sendForm(a).findViewById(R.id.button_pay_method_card).performClick();
        View pay = screen(a, "FragmentPaymentForm"), button = pay.findViewById(R.id.payment_pay);
        assertEquals("К оплате: 780.0 руб.", text(pay, R.id.payment_amount));
        set(pay, R.id.payment_card_number, "4111111111111111");
        set(pay, R.id.payment_card_exp, "12/30");
        set(pay, R.id.payment_card_cvc, "123");
        // The default /pay handler refuses the payment and the dialog names the amount;
        // getUploadTask is null, so no order went out.
        assertTrue(clickAndWait(button).contains("780 отклонён"));
        assertNull(a.getUploadTask());

        // This handler answers paid with an order id, which the upload must carry as
        // paymentOrderId with payment 1.
        AppRunner.answer("/pay", new HttpHandler() {
            @Override
            public void handle(HttpExchange e) throws IOException {
                byte[] paid = "{\"paid\":true,\"order_id\":\"PAY-77\"}".getBytes();
                e.sendResponseHeaders(200, paid.length);
                e.getResponseBody().write(paid);
                e.close();
            }
        });
        try {
            assertTrue(clickAndWait(button).startsWith("Заказ принят"));
            assertTrue(uploadedOrder().contains("<paymentOrderId>PAY-77</paymentOrderId><payment>1</payment>"));
        } finally {
            // Restored in finally so later tests get the refusing handler back even when an
            // assertion above fails.
            AppRunner.restoreHandler("/pay", "BackendServer$PaymentHandler");
        }
    }
}
