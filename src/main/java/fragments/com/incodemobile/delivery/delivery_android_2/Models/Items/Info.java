package fragments.com.incodemobile.delivery.delivery_android_2.Models.Items;

/**
 * One info entry (the delivery conditions) as InfoParser reads it. The name starts as "", which
 * InfoParser and InfoManager read as "no info".
 */
public class Info {

    private String name = "";
    private String description = "";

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
}
