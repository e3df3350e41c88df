/*
 * A single shared shopping cart holding chosen products and bonuses plus a running total,
 * countSum, in price units. Each add or remove adjusts countSum itself rather than recomputing it,
 * then asks ProductManager or BonusManager to notify their observers. updateCountSum pushes the
 * total to the activity passed to register, and to the last FragmentCart added as an observer.
 * register must therefore be called before any path that reaches updateCountSum. readyToBuy
 * compares the total with a static minimum that can be set before the instance exists.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import fragments.com.incodemobile.delivery.delivery_android_2.Fragments.FragmentCart;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Bonus;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Product;
import fragments.com.incodemobile.delivery.delivery_android_2.R;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class CartManager extends Observable {

    private static CartManager cartManager;

    /**
     * Returns the running total as maintained by the methods below; it is not recalculated from
     * the products.
     */
    public int getCountSum() {
        return countSum;
    }

    /**
     * The most recent FragmentCart observer, which addObserver tracks so its total can be
     * refreshed directly.
     */
    private FragmentCart linkFragmentCart;
    /**
     * Static and 0 by default, so until setMinSum runs, any non-negative total is ready to buy.
     */
    private static int minSum;
    /**
     * Only product prices feed this total; bonuses never change it.
     */
    private int countSum = 0;
    private Context ctx;
    private ArrayList<Product> products;
    private ArrayList<Bonus> bonuses;

    private CartManagerCallback cartManagerCallback;



    private CartManager (Context ctx) {
        // Keeping the application context stops the long-lived singleton from holding on to an
        // activity.
        this.ctx = ctx.getApplicationContext();
        products = new ArrayList<>();
        bonuses = new ArrayList<>();
    }

    public static CartManager getInstance (Context ctx) {
        if (cartManager == null) {
            cartManager = new CartManager(ctx);
        }
        return cartManager;
    }

    /**
     * The activity must implement CartManagerCallback or the cast throws ClassCastException; each
     * call replaces the previous callback.
     */
    public void register (Activity activity) {
        cartManagerCallback = (CartManagerCallback) activity;
    }


    public ArrayList<Product> getProducts() {
        return products;
    }

    public ArrayList<Bonus> getBonuses() {
        return bonuses;
    }

    public int getProductsCount() {
        return products.size();
    }

    public int getBonusesCount() {
        return bonuses.size();
    }

    public Product getProductByID(String ID) {
        for (Product product : products) {
            if (product.getId().equals(ID)) {
                return product;
            }
        }
        return null;
    }

    /**
     * Positions follow insertion order; an index out of range throws.
     */
    public Product getProductByPosition(int position) {
        return products.get(position);
    }

    public Bonus getBonusByPosition(int position) {
        return bonuses.get(position);
    }

    /**
     * Throws NullPointerException if register was never called.
     */
    public void updateCountSum() {
        cartManagerCallback.updateCountSum(countSum);
        updateSumInCart();
    }

    // Метод для добавления продукта в корзину
    public void addProductToCart (Product product) {
        countSum += product.getPrice();
        if (products.contains(product)) {
            for (int i = 0; i < products.size(); i++) {
                if (products.get(i) == product) {
                    (products.get(i)).increaseQuantity();
                }
            }
        } else {
            products.add(product);
            product.setQuantity(1);
        }
        ProductManager.getInstance(ctx).myNotify();
        updateCountSum();
    }

    // Метод для удаления штуки продукта из корзины
    public void decreaseQuantityProductFromCart (Product product) {
        for (int i = 0; i < products.size(); i++) {
            if (products.get(i) == product) {
                if ((products.get(i)).getQuantity() > 1) {
                    (products.get(i)).decreaseQuantity();
                    countSum -= product.getPrice();
                    ProductManager.getInstance(ctx).myNotify();
                } else if ((products.get(i)).getQuantity() == 1) {
                    removeProduct(product);
                }
                else {
                    products.remove(product);
                }
            }
        }
        updateCountSum();
    }

    // Метод для удаления бонуса из корзины по Айди
    public void deleteBonusFromCart(Bonus bonus) {
        for (int i = bonuses.size() - 1; i >= 0; i--) {
            if (bonuses.get(i).getId().equals(bonus.getId())) {
                bonuses.remove(i);
            }
        }
    }

    // Полное удаление продукта из корзины по Айди
    public void deleteProductFromCart(Product product) {
        countSum -= product.getPrice() * product.getQuantity();
        for (int i = products.size() - 1; i >= 0; i--) {
            if (products.get(i).getId().equals(product.getId())) {
                products.remove(i);
            }
        }
    }

    // Метод для добавления продукта в корзину, сразу с указаниям количества
    public void setProductToCart (Product product) {
        countSum += product.getPrice() * product.getQuantity();
        if (!products.contains(product)) {
            products.add(product);
        }
    }

    // Проставляем количество товара
    public void updateCurrentProductCount (TextView quantity, Product product) {
        for (int i = 0; i < products.size(); i++) {
            if (products.get(i) == product) {
                quantity.setText(String.valueOf(product.getQuantity()));
                return;
            }
        }
        quantity.setText(String.valueOf(product.getQuantity()));
    }

    // Проставляем полную текущую стоимость товара
    public void updateCurrentProductPrice (TextView price, Product product) {
        for (int i = 0; i < products.size(); i++) {
            if (products.get(i) == product) {
                price.setText(String.valueOf(product.getQuantity() * product.getPrice()) + ctx.getResources().getString(R.string.russian_price_value));
                return;
            }
        }
        price.setText(String.valueOf(product.getQuantity() * product.getPrice()) + ctx.getResources().getString(R.string.russian_price_value));
    }

    // Проверка, содержит ли корзина продукт
    public boolean productContainsInCart(Product product) {
        return products.contains(product);
    }

    // Проверка, содержит ли корзина бонус с данным Айди
    public boolean bonusContainsInCart(String bonusId) {
        for (int i = 0; i < bonuses.size(); i ++) {
            if (bonuses.get(i).getId().equals(bonusId)) {
                return true;
            }
        }
        return false;
    }

    // Добавляет бонус в корзину
    public void addBonusToCart (Bonus bonus) {
        if (!bonuses.contains(bonus)) {
            bonuses.add(bonus);
            bonus.setQuantity(1);
            Toast.makeText(ctx, R.string.bonus_add_to_cart, Toast.LENGTH_SHORT).show();
            // ЕСли зашли в этот блок, то необходимо понизить счетчик текущего количества бонусных очков.
            bonus.setCurrentValueBonus(bonus.getCurrentValueBonus() - Integer.parseInt(bonus.getSum()));
            BonusManager.getInstance(ctx).myNotify();
        }
        else {
            Toast.makeText(ctx, R.string.add_bonus_reglament, Toast.LENGTH_SHORT).show();
        }
    }

    // Метод для полного удаления продукта из корзины
    public void removeProduct(Product product) {
        if (products.contains(product)) {
            countSum -= product.getPrice() * product.getQuantity();
            // The product object is reset as well as removed (quantity 0, animation off), so
            // anything still holding it sees a cleared state.
            product.setQuantity(0);
            product.setbAnimationActive(false);
            products.remove(product);
        }
        updateCountSum();
        ProductManager.getInstance(ctx).myNotify();
    }

    // Удалить все хранение бонусы при смене номера
    public void removeBonusesWhenPhoneChanged() {
        // Walks backwards because removeBonus shrinks the list on each call.
        for (int i = bonuses.size() - 1; i >= 0; i --) {
            removeBonus(bonuses.get(i));
        }
    }

    // Удаление бонуса
    public void removeBonus(Bonus bonus) {
        if (bonuses.contains(bonus)) {
            // Возвращаем заплаченное значение бонуса
            for (int i = 0; i < bonus.getQuantity(); i ++) {
                bonus.setCurrentValueBonus(
                        bonus.getCurrentValueBonus() + Integer.parseInt(bonus.getSum()));
            }
            bonus.setQuantity(0);
            bonuses.remove(bonus);
        }
        BonusManager.getInstance(ctx).myNotify();
    }

    /**
     * Example: with minSum 1000, a countSum of 950 gives false and 1000 gives true.
     */
    public boolean readyToBuy() {
        return countSum >= minSum;
    }

    public int getMinSum () {
        return minSum;
    }

    public static void setMinSum (int minSum) {
        CartManager.minSum = minSum;
    }

    /**
     * Bonus points are refunded by removeBonus, and observers of this cart are told once at the
     * end.
     */
    public void removeAll() {
        for (int i = products.size() - 1; i >= 0; i --) {
            removeProduct(products.get(i));
        }
        for (int i = bonuses.size() - 1; i >= 0; i --) {
            removeBonus(bonuses.get(i));
        }
        setChanged();
        notifyObservers();
    }

    // Передаем из фрагмента корзины ссылку, чтобы там из другого класса обновили текущую сумму корзины.
    @Override
    public void addObserver(Observer obs) {
        // Keeps only one FragmentCart registered: the previous one is removed before the new one
        // is added. Other observers are simply added.
        if (obs instanceof FragmentCart) {
            deleteObserver(linkFragmentCart);
            linkFragmentCart = (FragmentCart) obs;
        }
        super.addObserver(obs);
    }

    /**
     * Quietly does nothing when no cart fragment has registered.
     */
    private void updateSumInCart() {
        if (linkFragmentCart != null) {
            linkFragmentCart.updateCountSum();
        }
    }

    // Метод для удаления всего, после успешного оформления заказа
    public void removeAllWhenOrderOk() {
        for (int i = products.size() - 1; i >= 0; i --) {
            removeProduct(products.get(i));
        }
        for (int i = bonuses.size() - 1; i >= 0; i --) {
            // Обновляем количество бонусов и очищаем список хранения
            BonusManager.getInstance(ctx).updateBonusCount(bonuses.get(i).getId());
            removeBonus(bonuses.get(i));
        }
        setChanged();
        notifyObservers();
        // Обновляем информацию о бонусах, чтобы проставить все правильно.
        BonusManager.getInstance(ctx).myNotify();
    }

    /**
     * Implemented by the activity passed to register; it receives the new total on every
     * updateCountSum.
     */
    public interface CartManagerCallback {
        void updateCountSum(int countSum);
    }
}
