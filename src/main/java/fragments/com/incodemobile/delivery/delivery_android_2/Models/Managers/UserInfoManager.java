/*
 * Creates UserInfo records, plain holders of a customer's name, phone and address fields; UserInfo
 * is an inner class, so each one needs a manager instance.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers;

/**
 * It manages user info
 */
public class UserInfoManager {

    public UserInfoManager()
    {

    }

    public UserInfo createUserInfo()
    {
        return new UserInfo();
    }

    public class UserInfo{
        public String Name, Phone, Country;
        public String Section, Zip;
        public String Street, House, Apartment, Comment, City;
        public String Floor;


    }
}
