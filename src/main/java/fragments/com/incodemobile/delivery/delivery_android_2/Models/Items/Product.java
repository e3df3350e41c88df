package fragments.com.incodemobile.delivery.delivery_android_2.Models.Items;

import java.util.ArrayList;

/**
 * One product of the menu as ProductParser reads it, with the count this phone has in the cart.
 * Texts start as "" because the screens call equals and length on them. Every image element of
 * the feed goes to the images list; the first one is also the main image shown in lists, and
 * more than one switches the product screen to the slideshow.
 */
public class Product implements Item {

    private String id = "";
    private String name = "";
    private String description = "";
    private String image = "";
    private ArrayList<String> images = new ArrayList<>();
    private int price;
    private String weight = "";
    private String weightName = "";
    private String weight_Value = "";
    private String status = "";
    private int quantity = 0;
    private boolean bAnimationActive = false;

    @Override
    public boolean isSection() {
        return false;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    /**
     * Adds the URL to the images list. Only the first URL becomes the main image, so a product
     * with images a and b shows a in lists and both in the slideshow.
     */
    public void setImage(String image) {
        if (this.image.equals("")) {
            this.image = image;
        }
        images.add(image);
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getWeightName() {
        return weightName;
    }

    public void setWeightName(String weightName) {
        this.weightName = weightName;
    }

    public String getWeight_Value() {
        return weight_Value;
    }

    public void setWeight_Value(String weight_Value) {
        this.weight_Value = weight_Value;
    }

    /**
     * "0" or "" means no label is shown.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void increaseQuantity() {
        quantity++;
    }

    public void decreaseQuantity() {
        quantity--;
    }

    /**
     * True while the list row shows its plus and minus buttons.
     */
    public boolean isbAnimationActive() {
        return bAnimationActive;
    }

    public void setbAnimationActive(boolean bAnimationActive) {
        this.bAnimationActive = bAnimationActive;
    }
}
