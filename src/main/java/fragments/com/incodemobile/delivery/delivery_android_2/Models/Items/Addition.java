/*
 * Plain holder of defaults for one addition: price 30, zero quantity, an empty id and placeholder
 * name, description and image.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Models.Items;

public class Addition {
    private int price = 30;
    private String name = "Addition";
    private String description = "Empty addition description";
    private String image = "http://www.yoyowall.com/wallpapers/2013/03/Cube-Square-Green-1024x1024.jpg";
    private int Quantity = 0;
    private String id = "";
}
