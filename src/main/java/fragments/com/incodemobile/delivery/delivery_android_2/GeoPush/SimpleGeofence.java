package fragments.com.incodemobile.delivery.delivery_android_2.GeoPush;

import java.io.Serializable;

/**
 * A circular zone and the push it shows when the phone enters it. Serializable, so it travels to
 * GeofencingService as the "geofence" extra. The id is the text of an int. idProduct and idEvent
 * are -1 for none; count is how many times entering the zone shows the push, and expiration is
 * in milliseconds, -1 (Geofence.NEVER_EXPIRE) for never.
 */
public class SimpleGeofence implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final long expiration;
    private final int count;
    private final int idProduct;
    private final int idEvent;
    private final String title;
    private final String message;

    public SimpleGeofence(String id, double latitude, double longitude, float radius, long expiration,
                          int count, int idProduct, int idEvent, String title, String message) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expiration = expiration;
        this.count = count;
        this.idProduct = idProduct;
        this.idEvent = idEvent;
        this.title = title;
        this.message = message;
    }

    public String getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public long getExpiration() {
        return expiration;
    }

    public int getCount() {
        return count;
    }

    public int getIdProduct() {
        return idProduct;
    }

    public int getIdEvent() {
        return idEvent;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
