/*
 * Keeps the app-wide list of bonuses that can be claimed for points and tells observers when their
 * values change. The first setData loads the list and links each bonus to its product through
 * ProductManager. Later loads are synced instead: bonuses that are gone are dropped here and from
 * the cart, new ones are added and linked, and every current value is reset to 0. CartManager
 * calls back into this class to notify observers and to charge points after an order.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers;

import android.content.Context;

import fragments.com.incodemobile.delivery.delivery_android_2.Models.Items.Bonus;

import java.util.ArrayList;
import java.util.Observable;

public class BonusManager extends Observable implements IManager<Bonus, Object> {

    private static BonusManager bonusManager;
    private ArrayList<Bonus> arrayList;
    private Context appContext;

    private BonusManager(Context appContext) {
            this.appContext = appContext;
    }

    /**
     * setChanged must come first, because notifyObservers does nothing unless the object is marked
     * changed.
     */
    public void myNotify () {
        setChanged();
        notifyObservers();
    }

    /**
     * Requires setData to have run first, because the list is null until then.
     */
    public void clearAllBonusCount () {
        for (Bonus bonus : arrayList) {
            bonus.setCurrentValueBonus(0);
        }
    }

    public void insert(Bonus item, int position) {

    }

    @Override
    public void add(Bonus item) {

    }

    /**
     * Linear search that returns the first name match, or null when none matches.
     */
    @Override
    public Bonus getByName(String name) {
        for (int i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i).getName().equals(name)) {
                return arrayList.get(i);
            }
        }
        return null;
    }

    @Override
    public Bonus getByID(String id) {
        for (int i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i).getId().equals(id)) {
                return arrayList.get(i);
            }
        }
        return null;
    }

    @Override
    public void setData(ArrayList<Bonus> list) {
        // The first load links products once; after that, syncing keeps the existing Bonus objects
        // so the cart's references stay valid.
        if (arrayList != null) {
            updateBonusList(list);
        }   else {
            arrayList = new ArrayList<>();
            arrayList.addAll(list);
            // Делаем связь между доступными у покупателя продуктами и тем, что можно взять в бонус
            for (int i = 0; i < arrayList.size(); i++) {
                arrayList.get(i).setProduct(ProductManager.getInstance(appContext).getByID(arrayList.get(i).getProductId()));
            }
        }
    }

    public void setSectionData(ArrayList<Object> list) {

    }

    // Метод, в котором для нового массива бонусов мы сравниваем с текущим и синхронизируем их.
    // На входе массив доступных бонусов.
    private void updateBonusList(ArrayList<Bonus> list) {
        // Removals are collected first and applied after the loop, because removing from arrayList
        // inside its for-each loop would throw ConcurrentModificationException.
        ArrayList<Bonus> bonusToDelete = new ArrayList<>();
        for (Bonus item : arrayList) {
            boolean bDelete = true;
            for (int i = 0; i < list.size(); i++) {
                if (item.getId().equals(list.get(i).getId())) {
                    bDelete = false;
                    break;
                }
            }
            if (bDelete) {
                bonusToDelete.add(item);
            }
        }
        arrayList.removeAll(bonusToDelete);
        for (int i = 0; i < bonusToDelete.size(); i ++) {
            // Removal from the cart is by id, so it also catches a cart copy that is a different
            // object with the same id.
            CartManager.getInstance(appContext).deleteBonusFromCart(bonusToDelete.get(i));
        }
        // Example: current A and B, new B and C. A goes from both lists, C is added and linked,
        // and the old B object is kept while the new B is discarded. getByID sees items added
        // earlier in this loop, so an id that repeats in the new list is added only once.
        for (int i = 0; i < list.size(); i++) {
            if (getByID(list.get(i).getId()) == null) {
                arrayList.add(list.get(i));
                // Делаем связь между доступными у покупателя продуктами и тем, что можно взять в бонус
                list.get(i).setProduct(ProductManager.getInstance(appContext).getByID(list.get(i).getProductId()));
            }
        }
        // Очищаем все текущие значения бонусов
        clearAllBonusCount();
    }

    /**
     * The first caller's application context is kept, and later arguments are ignored.
     */
    public static BonusManager getInstance(Context appContext) {
        if (bonusManager == null) {
            bonusManager = new BonusManager(appContext.getApplicationContext());
        }
        return bonusManager;
    }

    public ArrayList<Bonus> getArrayList() {
        return arrayList;
    }

    /**
     * Charges the spent points against the bonus: current 500 with sum "200" becomes 300. The id
     * must be in the list, or getByID returns null; the sum must be numeric for Integer.valueOf.
     */
    public void updateBonusCount (String bonusId) {
        Bonus bonus = getByID(bonusId);
        bonus.setCurrentValueBonus(bonus.getCurrentValueBonus() - Integer.valueOf(bonus.getSum()));
    }
}
