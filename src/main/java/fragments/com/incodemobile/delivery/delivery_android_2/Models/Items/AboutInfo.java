package fragments.com.incodemobile.delivery.delivery_android_2.Models.Items;

import java.util.ArrayList;

/**
 * One "about us" entry as AboutUsParser reads it: its text and its image. The info text starts
 * as "", which AboutUsParser reads as "no data".
 */
public class AboutInfo {

    private String info = "";
    private String image;
    private ArrayList<String> images;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Keeps the given list and adds this entry's image to it, if it has one. AboutUsManager hands
     * every entry the same list, so afterwards the list holds the image of each entry.
     */
    public void setImages(ArrayList<String> images) {
        this.images = images;
        if (image != null && !image.equals("")) {
            this.images.add(image);
        }
    }
}
