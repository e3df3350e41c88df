package fragments.com.incodemobile.delivery.delivery_android_2;

import android.content.res.Resources;
import android.view.View;
import android.widget.ListView;

import org.apache.ftpserver.FtpServer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;

import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Bonus;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.*;
import fragments.com.incodemobile.delivery.delivery_android_2.Tools.ServerUploader;

import static fragments.com.incodemobile.delivery.delivery_android_2.CartJobsTest.*;
import static org.junit.Assert.*;

/**
 * Cart rules: the minimum sum, a sent order's bonus points, the order XML, and sending with
 * online payment off or the FTP server down.
 */
@RunWith(RobolectricTestRunner.class)
public class CartRulesTest {
    @Before
    public void setUp() throws Exception {
        AppRunner.backend();
        // Resets the singletons so cart and manager state from an earlier test does not carry into
        // this one.
        AppRunner.resetSingletons();
    }

    @Test
    public void readyToBuyNeedsTheRunningTotalAtLeastMinSum() throws Exception {
        // Cart holds Маргарита at 390 and one Морс at 120: 510, above the 500 minimum.
        MainActivity a = start("79005550611", "101", "301");
        CartManager cart = CartManager.getInstance(a);
        assertTrue(cart.readyToBuy());
        // Taking the drink out leaves 390, below 500.
        cart.decreaseQuantityProductFromCart(ProductManager.getInstance(a).getByID("301"));
        assertFalse(cart.readyToBuy());
        // A minimum equal to the total passes, so the check is total at least the minimum.
        CartManager.setMinSum(390);
        assertTrue(cart.readyToBuy());
        CartManager.setMinSum(500);
    }

    @Test
    public void cartRowsFollowADecreaseToNothingAndARecycledBonusRowShowsItsButtons() throws Exception {
        MainActivity a = start("79005550616", "301", "101", "101");
        CartManager.getInstance(a).addBonusToCart(BonusManager.getInstance(a).getByID("1"));
        ListView list = (ListView) openCart(a).findViewById(R.id.list);
        // Row 2's view is built first and handed in as the convert view for row 1, so row 1 is
        // drawn over a recycled row and must still show its get_down button.
        View product = list.getAdapter().getView(1, list.getAdapter().getView(2, null, list), list);
        assertEquals(View.VISIBLE, product.findViewById(R.id.get_down).getVisibility());

        // The first row holds the single drink; lowering it to nothing removes the row, leaving
        // two with Маргарита first.
        list.getChildAt(0).findViewById(R.id.get_down).performClick();
        screen(a, "FragmentCart");
        assertEquals(2, list.getChildCount());
        assertEquals("Маргарита", text(list.getChildAt(0), R.id.et_name));
    }

    @Test
    public void sentOrderKeepsBonusPointsSpentWhileClearingRefundsThem() throws Exception {
        MainActivity a = start("79005550612", "101");
        CartManager cart = CartManager.getInstance(a);
        Bonus bonus = BonusManager.getInstance(a).getByID("1");
        bonus.setCurrentValueBonus(12);
        cart.addBonusToCart(bonus);
        // Adding the bonus charges its cost, taking 12 points down to 7.
        assertEquals(7, bonus.getCurrentValueBonus());
        cart.removeAllWhenOrderOk();
        // A sent order keeps the points spent, so the value stays at 7.
        assertEquals(7, bonus.getCurrentValueBonus());
        assertEquals(0, cart.getProductsCount() + cart.getBonusesCount() + cart.getCountSum() + bonus.getQuantity());

        cart.addBonusToCart(bonus);
        // Adding again would take 7 down to 2; removeAll gives the 5 back, so 7 is expected again.
        cart.removeAll();
        assertEquals(7, bonus.getCurrentValueBonus());
    }

    @Test
    public void serverUploaderWritesUserProductsAndPayment() throws Exception {
        MainActivity a = start("79005550613", "101", "101", "301");
        UserInfoManager.UserInfo info = new UserInfoManager().createUserInfo();
        // Angle brackets and the ampersand must come out escaped as &lt;, &amp; and &gt; in the
        // name element.
        info.Name = "<Ира & Ко>";
        // Empty fields are written as self-closing elements such as <street/>.
        info.Street = info.House = info.Apartment = info.Country = info.City = info.Zip = info.Comment = "";
        // Section 2 is the only value 2 here, and it shows in both building and entrance.
        info.Section = "2";
        info.Floor = "4";
        info.Phone = "79005550613";
        uploadedOrders(); // earlier tests' orders
        for (int i = 0; i < 2; i++) { // a second order of the day is kept beside the first
            ShadowAlertDialog.reset();
            // Payment "0" is what ends up as <payment>0</payment>.
            new ServerUploader(a).CreateXML(info, null, "0");
            assertTrue(awaitDialog().startsWith("Заказ принят"));
        }
        List<String> orders = uploadedOrders();
        assertEquals(2, orders.size());
        // The second of the two orders sent here is the one checked.
        String xml = orders.get(1);
        // Only the ending is compared, as the upload carries more before <data>.
        assertTrue(xml, xml.endsWith("<data><userinfo><name>&lt;Ира &amp; Ко&gt;</name><street/><house/>"
                + "<building>2</building><apartment/><floor>4</floor><entrance>2</entrance><phone>79005550613</phone>"
                + "<country/><city/><zip/><comment/></userinfo><orderdata><product><name>Маргарита</name>"
                + "<quantity>2</quantity><price>390</price></product><product><name>Морс клюквенный</name><quantity>1"
                + "</quantity><price>120</price></product><payment>0</payment></orderdata><bonus_data/></data>"));
    }

    @Test
    public void paymentOffSendsAtOnceAndAnUnreachableFtpShowsTheError() throws Exception {
        MainActivity a = start("79005550615", "101", "101");
        final Resources app = a.getResources();
        // Swaps the activity's Resources through reflection for a copy that reports
        // pay_online_active as false and passes every other boolean through.
        Field resources = android.support.v7.app.AppCompatActivity.class.getDeclaredField("mResources");
        resources.setAccessible(true);
        resources.set(a, new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
            @Override
            public boolean getBoolean(int id) {
                return id != R.bool.pay_online_active && app.getBoolean(id);
            }
        });
        Field ftp = AppRunner.backend().getClass().getDeclaredField("mFtpServer");
        ftp.setAccessible(true);
        FtpServer server = (FtpServer) ftp.get(AppRunner.backend());
        // Suspending the FTP server makes the first send fail.
        server.suspend();
        try {
            // With online payment off the form sends at once, and the failure shows an error
            // dialog.
            assertNull(sendForm(a));
            assertTrue(awaitDialog().startsWith("Ошибка"));
        } finally {
            // Resumed in finally so a failed assertion does not leave the server down for later
            // tests.
            server.resume();
        }
        assertTrue(clickAndWait(screen(a, "FragmentForm").findViewById(R.id.sendtoserver)).startsWith("Заказ принят"));
        // The order carries an empty paymentOrderId and payment 0.
        assertTrue(uploadedOrder().contains("<paymentOrderId/><payment>0</payment>"));
    }
}
