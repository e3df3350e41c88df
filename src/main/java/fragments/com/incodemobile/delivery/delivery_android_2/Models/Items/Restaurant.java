/*
 * Plain data holder for one restaurant's texts: every field starts as the empty string, so a
 * getter whose setter was never called returns "" rather than null, and callers may use equals or
 * length on it directly.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Models.Items;

/**
 * One restaurant of the chain as RestaurantParser reads it.
 */
public class Restaurant {

    private String name = "";
    private String phonenumber = "";
    private String adress = "";
    private String description = "";
    private String image = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The phone number is stored as text exactly as set, with no formatting or checks.
     */
    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getAdress() {
        return adress;
    }

    public void setAdress(String adress) {
        this.adress = adress;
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

    public void setImage(String image) {
        this.image = image;
    }
}
