/*
 * Checks the rules the start depends on: the phone formatter, how the product feed nests sections,
 * how empty about and info entries shape the drawer, the discount tiers, and how often a feed is
 * read. Each test gets a new HttpServer on a free local port. serve registers a path whose handler
 * counts each request in fetched and replies with the given XML, and returns the URL a parser
 * reads. Some tests mix these local feeds with the app's own resource URLs.
 */
package fragments.com.incodemobile.delivery.delivery_android_2;

import android.content.Context;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;

import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.*;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Parser.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the start rests on, with small feeds served from 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {
    /**
     * Categories: 1 (position 1, root, p1 at 999), 12 (position 2, under 1), 11 (position 1, under
     * 1), 111 (position 0, under 11, p2 at 1), and 2 (position 2, root). Section 12 comes before
     * 11 in the feed, so any ordering seen must come from the positions.
     */
    private static final String PRODUCTS = "<catalog>" + cat("1", "1", "0", "<product><id>p1</id><price>999</price></product>")
            + cat("12", "2", "1", "") + cat("11", "1", "1", "") + cat("111", "0", "11", "<product><id>p2</id><price>1</price></product>")
            + cat("2", "2", "0", "") + "</catalog>";
    private final Context app = RuntimeEnvironment.getApplication();
    private HttpServer feeds;
    /**
     * The number of requests for each feed name, counted by the handlers that serve registers.
     */
    private final Map<String, Integer> fetched = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        AppRunner.backend();
        AppRunner.resetSingletons();
        // Port 0 lets the system pick a free port, which serve reads back to build its URLs.
        feeds = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        feeds.start();
    }

    @After
    public void tearDown() {
        feeds.stop(0);
    }

    @Test
    public void phoneFormatterDropsGroupSpacesWhenDeletingAndKeepsThePrefix() throws Exception {
        Editable text = ((EditText) Robolectric.buildActivity(FullscreenActivity.class).setup().get()
                .findViewById(R.id.edit_text_phone)).getText();
        for (char c : "9123456789".toCharArray()) {
            text.append(c);
        }
        List<String> seen = new ArrayList<>();
        // Deletes from the end until only the "7 " prefix remains. When a deletion leaves a
        // trailing group space, that space goes too: "7 912 345 6" becomes "7 912 345", not "7 912
        // 345 ".
        while (text.length() > 2) {
            text.delete(text.length() - 1, text.length());
            seen.add(text.toString());
        }
        assertEquals(Arrays.asList("7 912 345 678", "7 912 345 67", "7 912 345 6", "7 912 345", "7 912 34", "7 912 3",
                "7 912", "7 91", "7 9", "7 "), seen);
        // Deleting the prefix's space puts the "7 " prefix back.
        text.delete(1, 2);
        assertEquals("7 ", text.toString());
    }

    @Test
    public void productFeedNestsSectionsByParentInPositionOrder() throws Exception {
        ProductManager products = ProductManager.getInstance(app);
        new ProductParser(serve("products.xml", PRODUCTS), products).parse();
        // Only root sections become titles; under section 1, section 11 (position 1) sorts before
        // 12 (position 2).
        assertEquals(Arrays.asList("n1", "n2"), products.getTitles());
        assertEquals("11", products.getArrayListSection().get(0).getSectionCategory().get(0).getId());
        assertEquals("12", products.getArrayListSection().get(0).getSectionCategory().get(1).getId());
        assertEquals("p2", products.getSectionbyID("111").getSectionProducts().get(0).getId());
        // The path runs from the product's own section up to the root: 111, then 11, then 1.
        assertEquals(Arrays.asList("111", "11", "1"), products.getFullSectionPathToProduct("p2"));
    }

    @Test
    public void emptyFirstAboutAndInfoEntriesHideThemSoTheFirstSectionOpensWithTheDrawer() throws Exception {
        // The first about entry has empty text and the first info entry an empty name. With these,
        // the drawer starts at the product sections, shows the first section and opens the drawer.
        new ProductParser(app.getString(R.string.ProductsURL), ProductManager.getInstance(app)).parse();
        new AboutUsParser(serve("about.xml", "<aboutus><data><about></about><image>x</image></data>"
                + "<data><about>Second</about></data></aboutus>"), AboutUsManager.getInstance(app)).parse();
        new InfoParser(serve("info.xml", "<delivery><min_sum>700</min_sum><info><name></name></info>"
                + "<info><name>Second</name></info></delivery>"), InfoManager.getInstance(app)).parse();
        // The min_sum value from the info feed becomes the cart's minimum.
        assertEquals(700, CartManager.getInstance(app).getMinSum());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < drawer.getCount(); i++) {
            titles.add((String) drawer.getItemAtPosition(i));
        }
        assertEquals(Arrays.asList("Пицца", "Роллы", "Напитки", "Настройки", "Выход"), titles);
        assertEquals("Пицца", AppRunner.title(main));
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(drawer));
        drawer.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Роллы", AppRunner.title(main));
    }

    @Test
    public void discountTiersRunFromTheirOutsumToTheNextOneLessOne() throws Exception {
        // Products come from the local feed and discounts from the app's discount URL.
        new ProductParser(serve("products.xml", PRODUCTS), ProductManager.getInstance(app)).parse();
        new DiscountParser(app.getString(R.string.DiscountURL), DiscountManager.getInstance(app)).parse();
        Robolectric.buildActivity(MainActivity.class).setup();
        List<Integer> seen = new ArrayList<>();
        for (int i = 0; i < 7; i++) { // cart totals 999, 1000, 1999, 2000, 2999, 3000, 3999
            // i % 2 alternates p1 (999) and p2 (1), so the totals climb past each tier's edge.
            // 1999 still earns 5, and 2000 jumps to 10.
            CartManager.getInstance(app).addProductToCart(ProductManager.getInstance(app).getByID("p" + (1 + i % 2)));
            seen.add(DiscountManager.getInstance(app).getDiscount());
        }
        assertEquals(Arrays.asList(0, 5, 5, 10, 10, 15, 15), seen);
    }

    @Test
    public void aParseReadsItsFeedOnceAndInfoWithoutEntriesKeepsTheLastOnes() throws Exception {
        InfoManager info = InfoManager.getInstance(app);
        // The first parse reads the app's info feed and fills the entries. The second parse gets a
        // feed with a new min_sum and no info entries, which updates the minimum and keeps the
        // earlier entries.
        new InfoParser(app.getString(R.string.InfoURL), info).parse();
        new InfoParser(serve("info.xml", "<delivery><min_sum>600</min_sum></delivery>"), info).parse();
        assertEquals(600, CartManager.getInstance(app).getMinSum());
        assertEquals("Условия доставки", info.getArrayList().get(0).getName());
        // A count of exactly 1 shows that the parse requested its feed once.
        assertEquals(Integer.valueOf(1), fetched.get("info.xml"));
    }

    private String serve(String name, String xml) {
        feeds.createContext("/" + name, (HttpExchange exchange) -> {
            // merge starts a feed's count at 1 and adds 1 on each later request.
            fetched.merge(name, 1, Integer::sum);
            byte[] body = xml.getBytes(StandardCharsets.UTF_8);
            // The exact length is sent, so the client reads a fixed-size UTF-8 body.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // The URL uses the port the server actually bound.
        return "http://127.0.0.1:" + feeds.getAddress().getPort() + "/" + name;
    }

    private static String cat(String id, String pos, String parent, String products) {
        // Each category's name is "n" plus its id, which is why section titles read "n1" and "n2".
        return "<category><categoryid>" + id + "</categoryid><categoryname>n" + id + "</categoryname><categoryposition>"
                + pos + "</categoryposition><parentcategoryid>" + parent + "</parentcategoryid>" + products + "</category>";
    }
}
