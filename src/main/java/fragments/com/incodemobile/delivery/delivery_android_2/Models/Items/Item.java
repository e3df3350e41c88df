/*
 * Lets mixed lists tell sections (true) from other entries (false).
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Models.Items;

public interface Item {
    boolean isSection();
}
