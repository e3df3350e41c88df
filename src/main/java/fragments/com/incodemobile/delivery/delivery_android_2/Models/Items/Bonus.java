package fragments.com.incodemobile.delivery.delivery_android_2.Models.Items;

/**
 * A bonus bought with points, as BonusParser reads it. sum is the cost in points (the text of an
 * int), currentValueBonus the points this phone has for it, and quantity the count in the cart.
 * The product link is set by BonusManager from productId.
 */
public class Bonus implements Item {

    private String id = "";
    private String name = "";
    private String description = "";
    private String image = "";
    private String productId = "";
    private Product product;
    private String sum = "0";
    private String award = "";
    private int currentValueBonus = 0;
    private int quantity = 0;
    /**
     * Money price of a bonus: always 0, since it is paid with points.
     */
    private int priseValue = 0;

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

    public void setImage(String image) {
        this.image = image;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * null when no loaded product has productId.
     */
    public void setProduct(Product product) {
        this.product = product;
    }

    public String getSum() {
        return sum;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    public String getAward() {
        return award;
    }

    public void setAward(String award) {
        this.award = award;
    }

    public int getCurrentValueBonus() {
        return currentValueBonus;
    }

    public void setCurrentValueBonus(int currentValueBonus) {
        this.currentValueBonus = currentValueBonus;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getPriseValue() {
        return priseValue;
    }
}
