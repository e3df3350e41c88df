/*
 * Robolectric tests that drive the catalogue through its views: choosing a section in the drawer,
 * opening subsections and product pages, and changing quantities with the price button and the
 * stepper while the money total follows. setUp brings up the backend, resets the singletons, saves
 * a phone and starts MainActivity. The helpers then click, idle the main looper so posted work
 * such as fragment transactions runs, and read back text. top() finds the current fragment by the
 * name of the last back stack entry, which works only while fragments are added under a tag equal
 * to that name.
 */
package fragments.com.incodemobile.delivery.delivery_android_2;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.CartManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.ProductManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Slider.CirclePageIndicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The catalogue jobs as a user does them: sections from the drawer, product details, and building the
 * cart from lists and details, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueJobsTest {
    private MainActivity a;

    @Before
    public void setUp() throws Exception {
        AppRunner.backend();
        AppRunner.resetSingletons();
        AppRunner.savePhone("9000000505");
        a = AppRunner.start().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment top() {
        FragmentManager fm = a.getSupportFragmentManager();
        // With an empty back stack the index is -1 and the lookup throws.
        return fm.findFragmentByTag(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName());
    }

    /** Picks the section in the drawer and returns its list, laid out as on a screen. */
    private ListView openSection(String name) {
        ListView drawer = (ListView) a.findViewById(R.id.left_drawer);
        // Every item equal to the name is clicked; with no match nothing is clicked and list()
        // reads whichever fragment is on top.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (name.equals(drawer.getAdapter().getItem(i))) {
                // Position and id are both the index.
                drawer.performItemClick(null, i, i);
            }
        }
        idle();
        return list();
    }

    private ListView list() {
        ListView lv = (ListView) top().getView().findViewById(R.id.product_list);
        // Measuring and laying out at a fixed 1080x1920 makes the ListView create its child rows;
        // without it getChildCount would be 0.
        lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 1080, 1920);
        return lv;
    }

    private static String text(View parent, int id) {
        return String.valueOf(((TextView) parent.findViewById(id)).getText());
    }

    private View click(View parent, int id) {
        parent.findViewById(id).performClick();
        idle();
        // Returns the parent so clicks can be nested, as in click(click(row, ...), ...).
        return parent;
    }

    private String money() {
        // Reads from the decor view so the total is found wherever the activity shows it.
        return text(a.getWindow().getDecorView(), R.id.money);
    }

    @Test
    public void sectionListsSubsectionsThenProductsAndSubsectionGoesBack() throws Exception {
        String longText = "Тесто, томатный соус, моцарелла, пепперони, орегано, базилик, оливковое масло, чеснок";
        // A description longer than 39 characters is set on Пепперони to check the cut in its row.
        ProductManager.getInstance(a).getByID("102").setDescription(longText);
        ListView lv = openSection("Пицца");
        assertEquals("Пицца", AppRunner.title(a));
        // One subsection row first, then the two products.
        assertEquals(3, lv.getChildCount());
        assertEquals("Острая пицца", text(lv.getChildAt(0), R.id.et_name));
        View margherita = lv.getChildAt(1);
        assertEquals("Маргарита", text(margherita, R.id.et_name));
        assertEquals("Томатный соус, моцарелла, базилик", text(margherita, R.id.tvDescr));
        assertEquals("Хит", text(margherita, R.id.statusTextView));
        assertEquals("390.0 руб.", text(margherita, R.id.tvButton));
        View pepperoni = lv.getChildAt(2);
        // Descriptions are cut to their first 39 characters with "..." added.
        assertEquals(longText.substring(0, 39) + "...", text(pepperoni, R.id.tvDescr));
        // A product with no status hides the status label entirely.
        assertEquals(View.GONE, pepperoni.findViewById(R.id.statusTextView).getVisibility());

        // The subsection row opens that subsection with its own products.
        click(lv.getChildAt(0), R.id.cart_item_id);
        assertEquals("Острая пицца", AppRunner.title(a));
        assertEquals("Диабло", text(list().getChildAt(0), R.id.et_name));
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        idle();
        assertEquals("Пицца", AppRunner.title(a));
        // Going home from the subsection leaves a single back stack entry, the section.
        assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void productOpensPagerOverItsSectionWithSlideshowAndWeight() throws Exception {
        // Clicking the name opens a pager over the section's products, starting at the one
        // clicked.
        click(openSection("Пицца").getChildAt(1), R.id.et_name);
        assertEquals("Маргарита", AppRunner.title(a));
        ViewPager pager = (ViewPager) top().getView().findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // instantiateItem returns the page's fragment, whose view is then read.
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
        assertEquals("Маргарита", text(page, R.id.nameText));
        assertEquals("Вес: 450 г", text(page, R.id.productweight));
        // Маргарита has three slideshow images under a circle indicator.
        assertEquals(3, ((ViewPager) page.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertTrue(page.findViewById(R.id.indicator) instanceof CirclePageIndicator);

        // Moving the pager renames the title to the page's product.
        pager.setCurrentItem(1);
        idle();
        assertEquals("Пепперони", AppRunner.title(a));
        View second = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
        // Пепперони has no slideshow pager at all.
        assertNull(second.findViewById(R.id.view_pager));
        a.onBackPressed();
        idle();
        assertEquals("Пицца", AppRunner.title(a));
    }

    @Test
    public void priceButtonStepperAndDetailsBuildTheCart() throws Exception {
        View row = openSection("Пицца").getChildAt(1);
        // The price button swaps itself for the quantity stepper and adds one item.
        click(row, R.id.tvButton);
        View stepper = row.findViewById(R.id.linearLayout6);
        // The stepper is drawn while its slide-in animation (fill after) holds it, as the framework
        // draws a child that carries an animation whatever its visibility.
        assertTrue(stepper.getVisibility() == View.VISIBLE || stepper.getAnimation().getFillAfter());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.tvButton).getVisibility());
        assertEquals("1", text(row, R.id.productcount));
        assertEquals("390.0 руб.", money());
        // Three more rises give 4 items, 4 x 390 = 1560, which crosses the first discount tier.
        click(click(click(row, R.id.rise_up), R.id.rise_up), R.id.rise_up);
        assertEquals("4", text(row, R.id.productcount));
        assertEquals("1482.0 руб.", money()); // 1560 at 5 %
        click(row, R.id.get_down);
        assertEquals("1111.5 руб.", money()); // 1170 at 5 %
        // Two more decreases leave one item at 390, below any tier.
        click(click(row, R.id.get_down), R.id.get_down);
        assertEquals("390.0 руб.", money());
        // Going to zero brings the price button back and removes the product from the cart.
        click(row, R.id.get_down);
        assertEquals("0", text(row, R.id.productcount));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvButton).getVisibility());
        assertEquals(0, CartManager.getInstance(a).getProductsCount());
        assertEquals("0.0 руб.", money());

        // The details page keeps its own stepper on the same cart.
        click(row, R.id.et_name);
        ViewPager pager = (ViewPager) top().getView().findViewById(R.id.pager);
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
        // Two rises give 780, below the 1000 where the first tier starts, so no discount.
        click(click(page, R.id.rise_up), R.id.rise_up);
        assertEquals("2", text(page, R.id.productcount));
        assertEquals("780.0 руб.", money());
        click(page, R.id.get_down);
        assertEquals("390.0 руб.", money());
        click(page, R.id.get_down);
        assertEquals("0", text(page, R.id.productcount));
        // Once its quantity reaches zero the product is no longer found in the cart.
        assertNull(CartManager.getInstance(a).getProductByID("101"));
    }
}
