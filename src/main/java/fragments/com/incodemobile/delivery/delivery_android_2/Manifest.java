/*
 * Holds the fully qualified name of the app's custom C2D_MESSAGE permission as a string constant.
 */
package fragments.com.incodemobile.delivery.delivery_android_2;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="fragments.com.incodemobile.delivery.delivery_android_2.permission.C2D_MESSAGE";
    }
}
