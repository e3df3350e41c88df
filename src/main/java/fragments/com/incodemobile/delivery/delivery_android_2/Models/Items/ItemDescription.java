/*
 * Read-only view of a product's display data: name, price, quantity, weight, bonus values, status
 * and award.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Models.Items;

public interface ItemDescription {

    String getbAnimationActive();


    String getProductToBonus();


    int getCurrentBonusValue();


    String getWeightValue();


    String getWeightName();


    int getPrice();


    String getProductName();


    int getQuantity();


    int getPriseValue();


    int getWeight();


    String getStatus();


    String getAward();
}
