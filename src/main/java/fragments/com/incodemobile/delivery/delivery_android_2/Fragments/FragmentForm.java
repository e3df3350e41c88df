/*
 * Collects a delivery address and phone number for an order in a dialog-style fragment, then
 * either uploads the order or asks the host activity to show the payment choice. The fragment is
 * built through newInstance with a product count, which onCreate turns into a count word shown
 * with the cart sum. onAttach creates the UserInfo object. onCreateView then binds the fields,
 * fills them from SharedPreferences and wires the send button. The button validates the form,
 * copies all fields into userInfo and writes them back to the same preferences. The static helpers
 * getPhone and sendOrderToServer read that preferences file without a fragment instance.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import fragments.com.incodemobile.delivery.delivery_android_2.DrawerDisable;
import fragments.com.incodemobile.delivery.delivery_android_2.MainActivity;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.CartManager;
import fragments.com.incodemobile.delivery.delivery_android_2.Models.Managers.UserInfoManager;
import fragments.com.incodemobile.delivery.delivery_android_2.R;
import fragments.com.incodemobile.delivery.delivery_android_2.Tools.ServerUploader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

public class FragmentForm extends DialogFragment implements ServerUploader.Callback {


    /**
     * Public fragment tag string, kept beside the argument key and preferences file name that the
     * rest of the class relies on.
     */
    public static final String TAG_FRAGMENT_NAME = "FragmentForm";
    /**
     * Bundle key that newInstance writes and onCreate reads; both sides must use the same key or
     * the count silently stays 0.
     */
    private static final String TAG_PRODUCT_COUNT = "product_count";
    /**
     * Preferences file shared by the instance save and load methods and by the static getPhone and
     * loadUserInfo, so all four see the same stored address.
     */
    public static final String PREF_NAME = "UserInfoPrefs";
    /**
     * The preferences file is readable only by this app.
     */
    static int PRIVATE_MODE = Context.MODE_PRIVATE;

    /**
     * Host activity seen as a Callback; set in onAttach and used only after a successful
     * validation when online payment is active.
     */
    private Callback callback;
    /**
     * Created in findViews, so the send handler's upload depends on onCreateView having run
     * findViews first.
     */
    private ServerUploader serveruploader=null;
    private MainActivity mActivity;
    InputMethodManager imgr;
    /**
     * Prefs and editor are both assigned at the end of findViews; LoadUserInfo and SaveUserInfo
     * must not run before that.
     */
    SharedPreferences Prefs;
    SharedPreferences.Editor editor;
    /**
     * Preference keys for each stored field; renaming one makes previously saved values unreadable
     * under the new key.
     */
    private static String USERINFO_NAME = "NAME";
    private static String USERINFO_STREET = "STREET";
    private static String USERINFO_HOUSE = "HOUSE";
    private static String USERINFO_APARTMENT = "APARTMENT";
    private static String USERINFO_SECTION = "SECTION";
    private static String USERINFO_FLOOR = "FLOOR";
    public static String USERINFO_PHONE = "PHONE";
    public static String USERINFO_COMMENT = "COMMENT";
    public static String USERINFO_COUNTRY = "COUNTRY";
    public static String USERINFO_CITY = "CITY";
    public static String USERINFO_ZIP = "ZIP";

    /**
     * Created in onAttach, filled from preferences in onCreateView and overwritten from the form
     * on send, then passed to the uploader.
     */
    public UserInfoManager.UserInfo userInfo=null;



    EditText Email=null;
    EditText Name=null;
    EditText Country=null;
    EditText City=null;
    EditText Zip=null;
    EditText LastName=null;
    EditText Street=null;
    EditText House=null;
    EditText Apartment =null;
    EditText Section=null;
    EditText Floor=null;
    EditText PhoneNumber=null;
    EditText Comment=null;


    /**
     * Root view inflated in onCreateView; findViews and hideSoftKeyboard look up views and the
     * window token through it.
     */
    View v=null;
    private FragmentForm fragmentForm;
    private int product_count;
    private String value;
    FragmentForm mThis=null;

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onCreate(Bundle savedInstanceState) {
        // Runs after onAttach, so getActivity() is the MainActivity already stored in mActivity;
        // on phones the host must also implement DrawerDisable or the cast throws.
        super.onCreate(savedInstanceState);
        mThis=this;
        if(((MainActivity) getActivity()).getDeviceType() == MainActivity.EDeviceType.EDT_PHONE) {
            ((DrawerDisable) getActivity()).drawerDisable();
        }
        fragmentForm = this;
        // Without arguments product_count stays 0 and value stays null.
        if (getArguments() != null) {
            product_count =getArguments().getInt(TAG_PRODUCT_COUNT);
            // Picks the count word by range, for example 1 gives product_1, 3 gives product_2_4,
            // and 0 or 7 give product_4_and_more, since the last branch catches everything outside
            // 1 to 4.
            if(product_count ==1){
                value =getResources().getString(R.string.product_1);
            }else if(product_count >=2 &&  product_count <=4){
                value =getResources().getString(R.string.product_2_4);
            }else{
                value =getResources().getString(R.string.product_4_and_more);
            }
        }

    }
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Casting here throws ClassCastException for any host other than MainActivity, and
        // assigning it to callback requires MainActivity to implement this fragment's Callback.
        mActivity=(MainActivity)activity;
        callback=mActivity;
        UserInfoManager usermanager = new UserInfoManager();
        // onAttach runs before onCreateView, so userInfo already exists when LoadUserInfo writes
        // into it.
        userInfo=usermanager.createUserInfo();
    }


    /**
     * Implemented by the host activity; invoked when the order should go on to payment instead of
     * being uploaded directly.
     */
    public interface Callback{
        void showDialogChoosePaymentForm();
    }

    /**
     * Copies loaded values into the form, skipping empty strings so the field's own hint or empty
     * state stays visible. It must run after findViews has bound the EditTexts and after
     * LoadUserInfo.
     */
    public void AutoCompleteForm(){

        if(userInfo!=null){
            // Name is set even when empty. The comment field is never filled here, because
            // LoadUserInfo does not read the comment key.
            Name.setText(userInfo.Name);

            if(userInfo.Street.length()>0){
                Street.setText(userInfo.Street);
            }
            if(userInfo.House.length()>0){
                House.setText(userInfo.House);
            }

            if(userInfo.Apartment.length()>0){
                Apartment.setText(userInfo.Apartment);
            }
            if(userInfo.Section.length()>0){
                Section.setText(userInfo.Section);
            }
            if(userInfo.Floor.length()>0){
                Floor.setText(userInfo.Floor);
            }
            if(userInfo.Country.length()>0){
                Country.setText(userInfo.Country);
            }
            if(userInfo.City.length()>0){
                City.setText(userInfo.City);
            }
            if(userInfo.Zip.length()>0){
                Zip.setText(userInfo.Zip);
            }
            // An empty saved phone is shown as "0", so the required-phone check in the send
            // handler does not see an empty field after this runs.
            if(userInfo.Phone.length()>0){
                PhoneNumber.setText(userInfo.Phone);
            }else{
                PhoneNumber.setText("0");
            }

            // The phone field becomes read-only: with no key listener typing does nothing, the
            // gray color marks it as fixed, and a tap only shows a toast from the resources.
            PhoneNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)   {

                    Toast.makeText(getActivity(),  getActivity().getResources().getString(R.string.phone_listener_change_form), Toast.LENGTH_SHORT).show() ;

                }
            });

            PhoneNumber.setKeyListener(null);
            PhoneNumber.setTextColor(getResources().getColor(R.color.graycolor));
        }
    }

    @Override
    public View onCreateView(  LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        // Order matters below: findViews binds the fields and opens the preferences, LoadUserInfo
        // then reads them into userInfo, and AutoCompleteForm writes userInfo back into the
        // fields.
        v = inflater.inflate(R.layout.fragment_form, null);
        imgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        findViews();

        LoadUserInfo();

        AutoCompleteForm();

        v.findViewById(R.id.sendtoserver).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Required fields are checked in the order name, street, house, phone. Only the
                // first empty one gets an alert, whose button handler does nothing beyond the
                // dialog closing on the click.
                if(Name.getText().length()==0){
                    new AlertDialog.Builder(mActivity)
                            .setMessage("Введите Ваше имя")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                 public void onClick(DialogInterface dialog, int which) {
                                }
                            })

                            .show();

                }
                else
                if(Street.getText().length()==0){
                    new AlertDialog.Builder(mActivity)
                            .setMessage("Введите название улицы")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }
                else
                if(House.getText().length()==0){
                    new AlertDialog.Builder(mActivity)
                            .setMessage("Введите номер здания")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }
                else
                if(PhoneNumber.getText().length()==0){
                    new AlertDialog.Builder(mActivity)
                            .setMessage("Введите контактный номер телефона")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }
                else{

                    // All eleven form values replace what userInfo held, including the comment and
                    // the optional apartment, section and floor fields.
                    userInfo.Name=Name.getText().toString();
                    userInfo.Street=Street.getText().toString();
                    userInfo.House=House.getText().toString();
                    userInfo.Apartment=Apartment.getText().toString();
                    userInfo.Section=Section.getText().toString();
                    userInfo.Floor=Floor.getText().toString();
                    userInfo.Phone=PhoneNumber.getText().toString();
                    userInfo.Comment=Comment.getText().toString();
                    userInfo.Country=Country.getText().toString();
                    userInfo.City=City.getText().toString();
                    userInfo.Zip=Zip.getText().toString();

                    // The values are persisted before any upload, so they are autofilled next time
                    // even if the upload or payment step fails.
                    SaveUserInfo();

                    // When online payment is disabled the order is uploaded at once with an empty
                    // server number and state "0", and the return skips the payment dialog. If
                    // CreateXML throws, the exception is only printed and control falls through to
                    // the payment dialog.
                    if(!getActivity().getResources().getBoolean(R.bool.pay_online_active)){
                        try {
                            serveruploader.CreateXML(userInfo,"","0");
                            return;
                        } catch (ParserConfigurationException e) {
                            e.printStackTrace();
                        } catch (TransformerException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached when online payment is active, or when the direct upload threw.
                    callback.showDialogChoosePaymentForm();
                }

            }
        });

        return v;
    }
    /**
     * Binds every form view, creates the uploader and opens the preferences file; onCreateView,
     * LoadUserInfo, SaveUserInfo and the send handler all depend on what it sets up.
     */
    private void findViews(){



        TextView tvPrice =(TextView) v.findViewById(R.id.textview_count_price);
        // Shows the count, the count word chosen in onCreate and the cart sum, for example a count
        // of 3 gives "3", the product_2_4 text and the sum separated by spaces.
        tvPrice.setText(product_count + " " + value +" "+ CartManager.getInstance(getActivity()).getCountSum());

        serveruploader = new ServerUploader(mActivity);


        Name=(EditText) v.findViewById(R.id.name);
        // Each field gets the same pattern: on touch, if empty, its hint is set from a string
        // resource, and the label view next to it moves focus to the field when clicked.
        Name.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (Name.getText().toString().length() == 0) {
                    Name.setHint(getResources().getString(R.string.form_name));
                }
                // Returning false leaves the touch unconsumed, so the EditText still handles it
                // normally for focus, cursor and keyboard.
                return false;
            }
        });
        v.findViewById(R.id.nameTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Name.requestFocus();
            }
        });



        Street=(EditText) v.findViewById(R.id.street);
        Street.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (Street.getText().toString().length() == 0) {
                    Street.setHint(getResources().getString(R.string.form_street));
                }
                return false;
            }
        });
        v.findViewById(R.id.streetTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Street.requestFocus();
            }
        });



        House=(EditText) v.findViewById(R.id.house);
        House.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (House.getText().toString().length() == 0) {
                    House.setHint(getResources().getString(R.string.form_house));
                }
                return false;
            }
        });
        v.findViewById(R.id.houseTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                House.requestFocus();
            }
        });



        Apartment=(EditText) v.findViewById(R.id.apartment);
        Apartment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (Apartment.getText().toString().length() == 0) {
                    Apartment.setHint(getResources().getString(R.string.form_door_number));
                }
                return false;
            }
        });
        v.findViewById(R.id.apartmentTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Apartment.requestFocus();
            }
        });



        Section=(EditText) v.findViewById(R.id.section);
        Section.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (Section.getText().toString().length() == 0) {
                    Section.setHint(getResources().getString(R.string.form_section));
                }
                return false;
            }
        });
        v.findViewById(R.id.sectionTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Section.requestFocus();
            }
        });



        Floor=(EditText) v.findViewById(R.id.floor);
        Floor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (Floor.getText().toString().length() == 0) {
                    Floor.setHint(getResources().getString(R.string.form_floor));
                }
                return false;
            }
        });
        v.findViewById(R.id.floorTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Floor.requestFocus();
            }
        });



        // The phone field gets a hint listener but, unlike the others, no label click listener.
        PhoneNumber=(EditText) v.findViewById(R.id.phonenumber);
        PhoneNumber.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (PhoneNumber.getText().toString().length() == 0) {
                    PhoneNumber.setHint(getResources().getString(R.string.form_phone_number));
                }
                return false;
            }
        });
        Comment=(EditText) v.findViewById(R.id.comment);
        Comment.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (Comment.getText().toString().length() == 0) {
                    Comment.setHint(getResources().getString(R.string.form_commentary));
                }
                return false;
            }
        });
        v.findViewById(R.id.commentTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Comment.requestFocus();
            }
        });


        Country=(EditText) v.findViewById(R.id.country);
        Country.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (Country.getText().toString().length() == 0) {
                    Country.setHint(getResources().getString(R.string.form_title_country));
                }
                return false;
            }
        });
        v.findViewById(R.id.countryTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Country.requestFocus();
            }
        });



        City=(EditText) v.findViewById(R.id.city);
        City.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (City.getText().toString().length() == 0) {
                    City.setHint(getResources().getString(R.string.form_title_city));
                }
                return false;
            }
        });
        v.findViewById(R.id.cityTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                City.requestFocus();
            }
        });

        Zip=(EditText) v.findViewById(R.id.zipcode);
        Zip.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (Zip.getText().toString().length() == 0) {
                    Zip.setHint(getResources().getString(R.string.form_zip_code));
                }
                return false;
            }
        });
        v.findViewById(R.id.zipcodeTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Zip.requestFocus();
            }
        });


        // Opened last, after all views are bound; MODE_PRIVATE keeps the file to this app.
        Prefs = mActivity.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = Prefs.edit();

    }
    /**
     * Writes every field, comment included, from the EditTexts and not from userInfo, so it
     * reflects what is on screen at the moment of the call.
     */
    public void SaveUserInfo(){
        editor.putString(USERINFO_NAME, Name.getText().toString());
        editor.putString(USERINFO_PHONE, PhoneNumber.getText().toString());
        editor.putString(USERINFO_COUNTRY, Country.getText().toString());
        editor.putString(USERINFO_CITY, City.getText().toString());
        editor.putString(USERINFO_ZIP, Zip.getText().toString());
        editor.putString(USERINFO_STREET, Street.getText().toString());
        editor.putString(USERINFO_HOUSE, House.getText().toString());
        editor.putString(USERINFO_SECTION, Section.getText().toString());
        editor.putString(USERINFO_FLOOR, Floor.getText().toString());
        editor.putString(USERINFO_APARTMENT, Apartment.getText().toString());
        editor.putString(USERINFO_COMMENT, Comment.getText().toString());
        // commit() writes synchronously on the calling thread; its boolean result is not checked.
        editor.commit();
    }
    /**
     * Missing keys read as "", which AutoCompleteForm treats as "leave the field alone". The
     * comment key is not read here.
     */
    public void LoadUserInfo(){
        userInfo.Name=Prefs.getString(USERINFO_NAME, "");
        userInfo.Phone=Prefs.getString(USERINFO_PHONE, "");
        userInfo.Street=Prefs.getString(USERINFO_STREET, "");
        userInfo.House=Prefs.getString(USERINFO_HOUSE, "");
        userInfo.Section=Prefs.getString(USERINFO_SECTION, "");
        userInfo.Floor=Prefs.getString(USERINFO_FLOOR, "");
        userInfo.Apartment=Prefs.getString(USERINFO_APARTMENT, "");
        userInfo.Country=Prefs.getString(USERINFO_COUNTRY, "");
        userInfo.City=Prefs.getString(USERINFO_CITY, "");
        userInfo.Zip=Prefs.getString(USERINFO_ZIP, "");
    }
    @Override
    public void onPause() {
        super.onPause();
        // getView() is the view returned by onCreateView, so its window token lets the keyboard be
        // closed whenever the fragment pauses.
        imgr.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * Reads the stored phone without a fragment instance and returns "" if no phone was ever
     * saved.
     */
    public static String getPhone(Activity mActivity){
        SharedPreferences Prefs = mActivity.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        return Prefs.getString(USERINFO_PHONE,"");
    }

    private void cancelFragment(){
        dismiss();
    }
    /**
     * On phones the fragment is closed through the activity's back handling; on other device types
     * it is dismissed as a dialog.
     */
    public void closeFragment(){
        if(mActivity.getDeviceType() == MainActivity.EDeviceType.EDT_PHONE) {
            getActivity().onBackPressed();
        } else {
            cancelFragment();
        }
    }
    public void hideSoftKeyboard() {

        InputMethodManager imm =(InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Uses the root view's application window token, which is only available once onCreateView
        // has inflated v.
        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
    }

    /**
     * Static counterpart of LoadUserInfo for callers without a fragment instance; unlike the
     * instance method it also restores the comment.
     */
    private static void loadUserInfo(UserInfoManager.UserInfo userInfo, MainActivity activity){

        SharedPreferences Prefs = activity.getSharedPreferences(PREF_NAME, PRIVATE_MODE);

        userInfo.Name=Prefs.getString(USERINFO_NAME, "");
        userInfo.Phone=Prefs.getString(USERINFO_PHONE, "");
        userInfo.Street=Prefs.getString(USERINFO_STREET, "");
        userInfo.House=Prefs.getString(USERINFO_HOUSE, "");
        userInfo.Section=Prefs.getString(USERINFO_SECTION, "");
        userInfo.Floor=Prefs.getString(USERINFO_FLOOR, "");
        userInfo.Apartment=Prefs.getString(USERINFO_APARTMENT, "");
        userInfo.Comment=Prefs.getString(USERINFO_COMMENT, "");
        userInfo.Country=Prefs.getString(USERINFO_COUNTRY, "");
        userInfo.City=Prefs.getString(USERINFO_CITY, "");
        userInfo.Zip=Prefs.getString(USERINFO_ZIP, "");

    }


    /**
     * Rebuilds the order's user data purely from the saved preferences and uploads it with the
     * given server number and order state. Fields never saved arrive as empty strings.
     */
    public static void sendOrderToServer(String sync_with_server_num, String orderState, MainActivity activity){

        ServerUploader serverUploader= new ServerUploader(activity);

        UserInfoManager usermanager = new UserInfoManager();
        UserInfoManager.UserInfo userInfo=null;

        userInfo=usermanager.createUserInfo();
        loadUserInfo(userInfo, activity);

        // Either XML exception is only printed, so the caller gets no signal that the upload
        // failed.
        try {
            serverUploader.CreateXML(userInfo,sync_with_server_num,orderState);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the product count in the arguments bundle, which onCreate reads back into
     * product_count and uses to pick the count word.
     */
    public static final FragmentForm newInstance(int products_count)
    {
        FragmentForm f = new FragmentForm();
        Bundle bundle = new Bundle();
        bundle.putInt(TAG_PRODUCT_COUNT, products_count);
        f.setArguments(bundle);
        return f;
    }
}
