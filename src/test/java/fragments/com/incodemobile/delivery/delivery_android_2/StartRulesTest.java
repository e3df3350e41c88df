package fragments.com.incodemobile.delivery.delivery_android_2;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import fragments.com.incodemobile.delivery.delivery_android_2.Fragments.FragmentProductList;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.SectionItem;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.AboutUsManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.CartManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.DiscountManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.InfoManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.ProductManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Parser.AboutUsParser;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Parser.DiscountParser;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Parser.InfoParser;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Parser.ProductParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 4: the rules the start rests on: the phone formatter, the section tree of the product feed,
 * the discount tiers, min_sum and the empty-first-entry rule of the about-us and info feeds. Small
 * feeds are served from 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {
    private static final String PRODUCTS = "<catalog>"
            + "<category><categoryid>1</categoryid><categoryname>A</categoryname><categoryposition>1</categoryposition>"
            + "<parentcategoryid>0</parentcategoryid><product><id>p1</id><name>P1</name><price>999</price></product></category>"
            + "<category><categoryid>12</categoryid><categoryname>A2</categoryname><categoryposition>2</categoryposition>"
            + "<parentcategoryid>1</parentcategoryid></category>"
            + "<category><categoryid>11</categoryid><categoryname>A1</categoryname><categoryposition>1</categoryposition>"
            + "<parentcategoryid>1</parentcategoryid></category>"
            + "<category><categoryid>111</categoryid><categoryname>A11</categoryname><categoryposition>0</categoryposition>"
            + "<parentcategoryid>11</parentcategoryid><product><id>p2</id><name>P2</name><price>1</price></product></category>"
            + "<category><categoryid>2</categoryid><categoryname>B</categoryname><categoryposition>2</categoryposition>"
            + "<parentcategoryid>0</parentcategoryid></category></catalog>";
    private final Context app = RuntimeEnvironment.getApplication();
    private HttpServer feeds;
    private String base;

    @Before
    public void setUp() throws Exception {
        AppRunner.backend();
        AppRunner.resetSingletons();
        feeds = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        feeds.start();
        base = "http://127.0.0.1:" + feeds.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        feeds.stop(0);
    }

    @Test
    public void phoneFormatterGroupsTypedDigitsAndDropsTheSpaceWhenDeleting() throws Exception {
        EditText phone = (EditText) Robolectric.buildActivity(FullscreenActivity.class).setup().get()
                .findViewById(R.id.edit_text_phone);
        Editable text = phone.getText();
        ArrayList<String> seen = new ArrayList<>();
        for (char c : "9123456789".toCharArray()) {
            text.append(c);
            seen.add(text.toString());
        }
        assertEquals(Arrays.asList("7 9", "7 91", "7 912", "7 912 3", "7 912 34", "7 912 345", "7 912 345 6",
                "7 912 345 67", "7 912 345 678", "7 912 345 6789"), seen);
        seen.clear();
        while (text.length() > 2) {
            text.delete(text.length() - 1, text.length());
            seen.add(text.toString());
        }
        assertEquals(Arrays.asList("7 912 345 678", "7 912 345 67", "7 912 345 6", "7 912 345", "7 912 34", "7 912 3",
                "7 912", "7 91", "7 9", "7 "), seen);
        text.delete(1, 2);
        assertEquals("7 ", text.toString());
    }

    @Test
    public void productFeedNestsSectionsByParentInPositionOrder() throws Exception {
        ProductManager products = ProductManager.getInstance(app);
        new ProductParser(serve("products.xml", PRODUCTS), products).parse();
        assertEquals(Arrays.asList("A", "B"), products.getTitles());
        SectionItem a = products.getArrayListSection().get(0);
        assertEquals("11", a.getSectionCategory().get(0).getId());
        assertEquals("12", a.getSectionCategory().get(1).getId());
        assertEquals("P2", products.getSectionbyID("111").getSectionProducts().get(0).getName());
        assertEquals("11", products.getSectionbyID("111").getSectionParent().getId());
        assertEquals(Arrays.asList("111", "11", "1"), products.getFullSectionPathToProduct("p2"));
        assertEquals(2, products.getArrayList().size());
    }

    @Test
    public void emptyFirstAboutAndInfoEntriesHideThemSoTheFirstSectionOpensWithTheDrawer() throws Exception {
        AppRunner.savePhone("79001112233");
        new ProductParser(app.getString(R.string.ProductsURL), ProductManager.getInstance(app)).parse();
        new AboutUsParser(serve("about.xml", "<aboutus><data><about></about><image>x</image></data>"
                + "<data><about>Second</about></data></aboutus>"), AboutUsManager.getInstance(app)).parse();
        new InfoParser(serve("info.xml", "<delivery><min_sum>700</min_sum><info><name></name></info>"
                + "<info><name>Second</name></info></delivery>"), InfoManager.getInstance(app)).parse();
        assertNull(AboutUsManager.getInstance(app).getArrayList());
        assertNull(InfoManager.getInstance(app).getArrayList());
        assertEquals(700, CartManager.getInstance(app).getMinSum());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            titles.add((String) drawer.getAdapter().getItem(i));
        }
        assertEquals(Arrays.asList("Пицца", "Роллы", "Напитки", app.getString(R.string.drawer_settings),
                app.getString(R.string.drawer_exit)), titles);
        assertEquals("Пицца", AppRunner.title(main));
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(drawer));
        drawer.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fm = main.getSupportFragmentManager();
        assertEquals(1, fm.getBackStackEntryCount());
        assertTrue(fm.findFragmentByTag(fm.getBackStackEntryAt(0).getName()) instanceof FragmentProductList);
        assertEquals("Роллы", AppRunner.title(main));
    }

    @Test
    public void discountTiersRunFromTheirOutsumToTheNextOneLessOne() throws Exception {
        AppRunner.savePhone("79001112233");
        new ProductParser(serve("products.xml", PRODUCTS), ProductManager.getInstance(app)).parse();
        new DiscountParser(app.getString(R.string.DiscountURL), DiscountManager.getInstance(app)).parse();
        Robolectric.buildActivity(MainActivity.class).setup();
        CartManager cart = CartManager.getInstance(app);
        ProductManager products = ProductManager.getInstance(app);
        ArrayList<Integer> seen = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            cart.addProductToCart(products.getByID(i % 2 == 0 ? "p1" : "p2"));
            seen.add(cart.getCountSum());
            seen.add(DiscountManager.getInstance(app).getDiscount());
        }
        assertEquals(Arrays.asList(999, 0, 1000, 5, 1999, 5, 2000, 10, 2999, 10, 3000, 15, 3999, 15, 4000, 15,
                4999, 15), seen);
    }

    private String serve(String name, final String xml) {
        feeds.createContext("/" + name, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        return base + name;
    }
}
