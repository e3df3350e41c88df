package fragments.com.incodemobile.delivery.delivery_android_2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Scanner;
import java.util.concurrent.Callable;

import de.timroes.android.listview.EnhancedListView;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.BonusManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.CartManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.ProductManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 6 jobs: the cart screen, the order form, the payment choice and sending the order, as a
 * user does them against the backend stand-in. The helpers are shared with CartRulesTest.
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null ? null : f.getView();
    }

    static View openCart(MainActivity a) {
        a.onOptionsItemSelected(new RoboMenuItem(R.id.cart_item_id));
        return screen(a, "FragmentCart");
    }

    /** Confirms the cart, fills the form and sends it: the payment choice (or the upload) follows. */
    static View sendForm(MainActivity a) {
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

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Clicks and waits for the dialog that ends the upload or payment; returns its title and message. */
    static String clickAndWait(View clicked) throws Exception {
        ShadowAlertDialog.reset();
        clicked.performClick();
        AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && !(d instanceof ProgressDialog);
            }
        });
        ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        return d.getTitle() + ": " + d.getMessage();
    }

    static String uploadedOrder() throws Exception {
        File f = new File(AppRunner.backend().getFtpRoot(),
                "orders/orderdata_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".xml");
        String order = new String(Files.readAllBytes(f.toPath()), "UTF-8");
        assertTrue(f.delete());
        return order;
    }

    @Test
    public void cartScreenShowsRowsDiscountSwipeAndClear() throws Exception {
        MainActivity a = start("79005550601", "101", "101", "101");
        CartManager cart = CartManager.getInstance(a);
        cart.addBonusToCart(BonusManager.getInstance(a).getByID("1"));
        View v = openCart(a);
        EnhancedListView list = (EnhancedListView) v.findViewById(R.id.list);
        ListAdapter rows = list.getAdapter();
        assertEquals(2, rows.getCount());
        View row = rows.getView(0, null, list);
        assertEquals("Маргарита 3 1170 руб.", text(row, R.id.et_name) + " " + text(row, R.id.productcount) + " " + text(row, R.id.itemsummary));
        row = rows.getView(1, null, list);
        assertEquals("Маргарита в подарок 1 0 P.", text(row, R.id.et_name) + " " + text(row, R.id.productcount) + " " + text(row, R.id.itemsummary));
        assertEquals("Скидка 5% (58.5)", text(v, R.id.information_discount));
        assertTrue(v.findViewById(R.id.discount_layout).getLayoutParams().height > 0);

        list.delete(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, rows.getCount());
        assertEquals(0, cart.getBonusesCount());

        v.findViewById(R.id.clear_all).performClick();
        assertEquals(0, rows.getCount());
        assertEquals(0, cart.getProductsCount() + cart.getCountSum());
        assertEquals(View.GONE, v.findViewById(R.id.confirm_order).getVisibility());
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        v = openCart(a);
        assertNull(v.findViewById(R.id.list));
        assertEquals("Корзина пуста", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orderFormNeedsMinimumSumFieldsAndSavesThem() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("UserInfoPrefs", 0).edit()
                .putString("NAME", "Иван").putString("STREET", "Ленина").putString("HOUSE", "5").commit();
        MainActivity a = start("79005550603", "101");
        View cart = openCart(a);
        cart.findViewById(R.id.confirm_order).performClick();
        assertEquals("Минимальная сумма заказа 500 руб.", ShadowToast.getTextOfLatestToast());
        assertNull(screen(a, "FragmentForm"));

        CartManager.getInstance(a).addProductToCart(ProductManager.getInstance(a).getByID("101"));
        cart.findViewById(R.id.confirm_order).performClick();
        View form = screen(a, "FragmentForm");
        assertEquals("Иван Ленина 5 79005550603", text(form, R.id.name) + " " + text(form, R.id.street) + " "
                + text(form, R.id.house) + " " + text(form, R.id.phonenumber));
        assertNull(((EditText) form.findViewById(R.id.phonenumber)).getKeyListener());

        int[] fields = {R.id.name, R.id.street, R.id.house, R.id.phonenumber};
        String[] messages = {"Введите Ваше имя", "Введите название улицы", "Введите номер здания",
                "Введите контактный номер телефона"};
        for (int i = 0; i < fields.length; i++) {
            String was = text(form, fields[i]);
            set(form, fields[i], "");
            form.findViewById(R.id.sendtoserver).performClick();
            assertEquals(messages[i], String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
            set(form, fields[i], was);
        }
        assertNull(screen(a, "FragmentDialogChoosePaymentMethod"));
        set(form, R.id.street, "Мира");
        form.findViewById(R.id.sendtoserver).performClick();
        assertEquals("Мира", a.getSharedPreferences("UserInfoPrefs", 0).getString("STREET", ""));
        assertTrue(screen(a, "FragmentDialogChoosePaymentMethod") != null);
    }

    @Test
    public void cashOrderIsUploadedAndEmptiesTheCart() throws Exception {
        MainActivity a = start("79005550604", "101", "101");
        CartManager.getInstance(a).addBonusToCart(BonusManager.getInstance(a).getByID("2"));
        View choose = sendForm(a);
        assertEquals("Картой Наличными", text(choose, R.id.button_pay_method_card) + " " + text(choose, R.id.button_pay_method_cash));
        assertEquals("Заказ принят: Спасибо! Ваш заказ отправлен, скоро мы вам перезвоним.",
                clickAndWait(choose.findViewById(R.id.button_pay_method_cash)));
        assertTrue(new File(a.getFilesDir(), "DeliveryInfo.xml").exists());
        String order = uploadedOrder();
        assertTrue(order, order.contains("<name>Анна</name><street>Садовая</street><house>3</house>"));
        assertTrue(order, order.contains("<phone>79005550604</phone>"));
        assertTrue(order, order.contains("<orderdata><product><name>Маргарита</name><quantity>2</quantity>"
                + "<price>390</price></product><payment>0</payment></orderdata><bonus_data><bonus><bonus_id>2</bonus_id>"
                + "<bonus_quantity>1</bonus_quantity></bonus></bonus_data>"));
        // update_bonus applied the order: 2 points on bonus 1, bonus 2 (3 points) spent.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080/request").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("application=1&query=bonuses&phone=79005550604".getBytes("UTF-8"));
        InputStream in = c.getInputStream();
        String counters = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        assertTrue(counters, counters.contains("{\"bonus_id\":\"1\",\"counter\":2},{\"bonus_id\":\"2\",\"counter\":-3}"));

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNull(screen(a, "FragmentForm"));
        assertNull(screen(a, "FragmentDialogChoosePaymentMethod"));
        assertEquals(0, CartManager.getInstance(a).getProductsCount() + CartManager.getInstance(a).getBonusesCount());
    }

    @Test
    public void cardPaymentRefusedSendsNoOrder() throws Exception {
        MainActivity a = start("79005550605", "101", "101");
        sendForm(a).findViewById(R.id.button_pay_method_card).performClick();
        View pay = screen(a, "FragmentPaymentForm");
        assertEquals("К оплате: 780.0 руб.", text(pay, R.id.payment_amount));
        set(pay, R.id.payment_card_number, "4111111111111111");
        set(pay, R.id.payment_card_exp, "12/30");
        set(pay, R.id.payment_card_cvc, "123");
        String answer = clickAndWait(pay.findViewById(R.id.payment_pay));
        assertTrue(answer, answer.contains("780 отклонён"));
        assertNull(a.getUploadTask());
        assertFalse(CartManager.getInstance(a).getProductsCount() == 0);
    }
}
