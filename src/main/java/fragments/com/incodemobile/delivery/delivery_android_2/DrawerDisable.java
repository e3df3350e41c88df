/*
 * Declares two no-argument callbacks for an implementer to switch a drawer off and back on.
 */
package fragments.com.incodemobile.delivery.delivery_android_2;

public interface DrawerDisable {
    void drawerDisable();
    void drawerEnable();
}
