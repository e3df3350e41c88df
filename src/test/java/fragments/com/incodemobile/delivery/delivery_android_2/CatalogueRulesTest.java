package fragments.com.incodemobile.delivery.delivery_android_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Product;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.CartManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.DiscountManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.ProductManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The rules the catalogue jobs rest on: cart totals, product list refresh, the section path to a
 * product and the discount factor, on the catalogue loaded from the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueRulesTest {
    private MainActivity a;
    private CartManager cart;
    private ProductManager products;

    @Before
    public void setUp() throws Exception {
        AppRunner.backend();
        AppRunner.resetSingletons();
        AppRunner.savePhone("9000000506");
        a = AppRunner.start().get();
        cart = CartManager.getInstance(a);
        products = ProductManager.getInstance(a);
    }

    /**
     * Builds a bare product with only an id and a price.
     */
    private static Product product(String id, int price) {
        Product p = new Product();
        p.setId(id);
        p.setPrice(price);
        return p;
    }

    @Test
    public void cartTotalFollowsAddDecreaseRemoveAndSet() {
        Product margherita = products.getByID("101"); // 390
        Product pepperoni = products.getByID("102"); // 450
        cart.addProductToCart(margherita);
        cart.addProductToCart(margherita);
        cart.addProductToCart(pepperoni);
        assertEquals(2, margherita.getQuantity());
        // 2 x 390 + 450 = 1230.
        assertEquals(1230, cart.getCountSum());
        cart.decreaseQuantityProductFromCart(margherita);
        assertEquals(840, cart.getCountSum());
        cart.decreaseQuantityProductFromCart(margherita);
        assertEquals(450, cart.getCountSum());
        assertEquals(0, margherita.getQuantity());
        assertFalse(cart.productContainsInCart(margherita));
        // Decreasing a product no longer in the cart changes nothing, as the total checked below
        // shows.
        cart.decreaseQuantityProductFromCart(margherita);
        cart.removeProduct(pepperoni);
        assertEquals(0, cart.getCountSum());

        Product roll = products.getByID("201"); // 340
        roll.setQuantity(3);
        // setProductToCart takes the quantity already set on the product: 3 x 340 = 1020.
        cart.setProductToCart(roll);
        assertEquals(1020, cart.getCountSum());
        cart.deleteProductFromCart(roll);
        assertEquals(0, cart.getCountSum());
        assertEquals(0, cart.getProductsCount());
    }

    @Test
    public void productRefreshCarriesQuantitiesAndDropsVanishedProducts() {
        cart.addProductToCart(products.getByID("101"));
        cart.addProductToCart(products.getByID("101"));
        cart.addProductToCart(products.getByID("102"));
        // A new object with the same id and a new price, 400.
        Product newMargherita = product("101", 400);
        // The new list keeps 101, drops 102 and adds 301.
        products.setData(new ArrayList<>(Arrays.asList(newMargherita, product("301", 120))));

        assertSame(newMargherita, products.getByID("101"));
        assertEquals(2, products.getArrayList().size());
        // The two Маргарита carry over to the new object.
        assertEquals(2, newMargherita.getQuantity());
        assertSame(newMargherita, cart.getProductByID("101"));
        // Пепперони vanished from the catalogue, so only one line stays in the cart: 2 x 400 =
        // 800.
        assertEquals(1, cart.getProductsCount());
        assertEquals(800, cart.getCountSum());

        // An empty list leaves the cart as it was, still 800.
        products.setData(new ArrayList<Product>());
        assertEquals(1, cart.getProductsCount());
        assertEquals(800, cart.getCountSum());
    }

    @Test
    public void sectionPathRunsFromInnermostSectionOut() {
        // Product 111 sits in section 11 inside section 1; the path lists the innermost section
        // first.
        assertEquals(Arrays.asList("11", "1"), products.getFullSectionPathToProduct("111"));
        assertEquals(Arrays.asList("2"), products.getFullSectionPathToProduct("201"));
        // An unknown product gives an empty path.
        assertTrue(products.getFullSectionPathToProduct("999").isEmpty());
    }

    @Test
    public void discountFactorFollowsTheTiers() {
        DiscountManager discount = DiscountManager.getInstance(a);
        // Each step adds to the running total: 999, 1000, 1999, 2000, 2999, 3000. Each tier starts
        // exactly at 1000, 2000 and 3000.
        int[] steps = {999, 1, 999, 1, 999, 1};
        double[] factors = {1.0, 0.95, 0.95, 0.9, 0.9, 0.85};
        for (int i = 0; i < steps.length; i++) {
            // Distinct ids make each product a new cart line, so the totals accumulate.
            Product p = product("t" + i, steps[i]);
            p.setQuantity(1);
            cart.setProductToCart(p);
            assertEquals("total " + cart.getCountSum(), factors[i], discount.getPriceFactor(), 1e-9);
        }
        // The product discount view stays 1.0 even with the cart at 3000.
        assertEquals(1.0, discount.getProductDiscountView(), 1e-9);
    }
}
