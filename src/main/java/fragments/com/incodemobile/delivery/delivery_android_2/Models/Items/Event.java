/*
 * Plain data holder: every field starts as the empty string rather than null, so a field whose
 * setter is never called reads as "" and not null.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Models.Items;

/**
 * One event (promotion) as EventParser reads it; picurl is the URL of its picture.
 */
public class Event {

    private String id = "";
    private String name = "";
    private String description = "";
    private String picurl = "";

    /**
     * The id is kept as text, not as a number.
     */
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

    /**
     * Returns the picture's URL text as it was set, or "" when none was set.
     */
    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }
}
