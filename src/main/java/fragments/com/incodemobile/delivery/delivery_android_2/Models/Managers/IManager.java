/*
 * Common contract for list managers: bulk-load with setData, look up by name or id, add or insert,
 * and load a second, section-level list typed by Y.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers;

import java.util.ArrayList;

public interface IManager<T,Y> {
    void insert(T item, int position) ;
    void add(T item);
    T getByName(String name);
    T getByID(String id);
    void setData(ArrayList<T> list);
    void setSectionData(ArrayList<Y> list);
}
