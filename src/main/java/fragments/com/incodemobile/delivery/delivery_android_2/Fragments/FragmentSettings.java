/*
 * A dialog where the user enters a phone number. The number is saved in shared preferences and,
 * when the host is MainActivity, is also given to the activity and used to start bonus and
 * discount loading. The dialog can sit in MainActivity or FullscreenActivity and branches on which
 * one. On a phone-type MainActivity it disables the drawer, and under FullscreenActivity it reads
 * the device line number. The host must implement CallbackSettings: the register button calls
 * settingsChanged first and registerGCMapp last. A nested TextWatcher inserts and removes spaces
 * as the number is typed.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import fragments.com.incodemobile.delivery.delivery_android_2.AsyncTasks.BonusLoaderAsyncTask;
import fragments.com.incodemobile.delivery.delivery_android_2.AsyncTasks.DiscountLoader;
import fragments.com.incodemobile.delivery.delivery_android_2.DrawerDisable;
import fragments.com.incodemobile.delivery.delivery_android_2.FullscreenActivity;
import fragments.com.incodemobile.delivery.delivery_android_2.MainActivity;
import fragments.com.incodemobile.delivery.delivery_android_2.R;

public class FragmentSettings extends DialogFragment {

    View v;
    CallbackSettings callbackSettings;
    EditText editText;
    Activity ctx;
    /**
     * Starts empty and is overwritten only under FullscreenActivity, with the device line number.
     */
    String textPHONE = "";
    /**
     * Length of the prefix the watcher skips before grouping digits. It picks the branch in
     * afterTextChanged, and only the values 2 and 3 are handled.
     */
    private int VALUE_COUNTRY_CODE = 2;
    static int PRIVATE_MODE = Context.MODE_PRIVATE;
    public static final String TAG_FRAGMENT_NAME = "FragmentSettings";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This cast throws ClassCastException at once if the host does not implement
        // CallbackSettings.
        callbackSettings = (CallbackSettings) getActivity();
        ctx = getActivity();

        if ((getActivity() instanceof MainActivity)) {
            if ((((MainActivity) getActivity()).getDeviceType()) == MainActivity.EDeviceType.EDT_PHONE) {
                ((DrawerDisable) getActivity()).drawerDisable();
            }
        }

        if (getActivity() instanceof FullscreenActivity) {
            TelephonyManager tMgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            textPHONE = tMgr.getLine1Number();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_settings, container, false);
        final Button regButton = (Button) v.findViewById(R.id.register_button);
        final ScrollView scrollView = (ScrollView) v.findViewById(R.id.scrollView_settings);

        // Returning false leaves every touch to the scroll view's own handling.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        editText = (EditText) v.findViewById(R.id.edit_text_phone);
        editText.addTextChangedListener(new PhoneNumberFormatWatcher());
        // Order of steps on click: settingsChanged runs before the preferences are written. The
        // dialog may be dismissed before commit, which writes synchronously. registerGCMapp runs
        // last, after the number is stored.
        regButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbackSettings.settingsChanged();
                SharedPreferences sPref = getActivity().getSharedPreferences(
                        "UserInfoPrefs", PRIVATE_MODE);
                SharedPreferences.Editor ed = sPref.edit();
                ed.putString(FragmentForm.USERINFO_PHONE, editText.getText().toString());
                // Only MainActivity gets the number directly and starts the bonus and discount
                // loaders. Under FullscreenActivity the number goes only to the preferences.
                if(getActivity() instanceof MainActivity){
                    ((MainActivity) getActivity()).setPhoneNumber(editText.getText().toString());
                    (new BonusLoaderAsyncTask(getActivity())).execute();
                    (new DiscountLoader(getActivity())).execute();
                }
                hideSoftKeyboard();
                // Only a MainActivity host closes the dialog here; other hosts keep it on screen.
                if (getActivity() instanceof MainActivity) {
                    dismiss();
                }
                ed.commit();
                callbackSettings.registerGCMapp();
            }
        });

        editText.setText(getText());
        // Makes the root view clickable so touches don't reach views beneath the dialog
        v.setOnClickListener(null);
        return v;
    }

    /**
     * Picks the field's starting text. Under MainActivity it is the activity's current phone;
     * every other host, FullscreenActivity included, gets the country code resource.
     */
    private String getText() {
        if (ctx instanceof FullscreenActivity && textPHONE != null)
            return getActivity().getResources().getString(R.string.country_code);
        else if (ctx instanceof FullscreenActivity)
            return getActivity().getResources().getString(R.string.country_code);
        else if (ctx instanceof MainActivity) {
            return ((MainActivity) ctx).getPhone();
        }
        return getActivity().getResources().getString(R.string.country_code);
    }

    public void dismiss() {
        super.dismiss();
    }

    public interface CallbackSettings {
        public void settingsChanged();

        public void registerGCMapp();
    }


    public void hideSoftKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Closes the keyboard attached to the dialog view's window; flag 0 sets no extra
        // conditions.
        inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
    }

    /**
     * Edits made inside afterTextChanged call it again, so each rule below must stop changing the
     * text once its condition holds.
     */
    public final class PhoneNumberFormatWatcher implements TextWatcher {
        private static final char space = ' ';
        private static final char open = '(';
        private static final char close = ')';

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            if (VALUE_COUNTRY_CODE == 2) {
                int cc = VALUE_COUNTRY_CODE;
                // Pads short text up to the prefix length; for example, with cc 2 an empty field
                // becomes a single space.
                if (s.length() < cc) {
                    s.insert(s.length(), " ");
                }
                // Let n be the length minus cc. When n is a multiple of 4 and the last character
                // is a space, that space is removed; for example, with cc 2 a six-character text
                // ending in a space loses it.
                if ((s.length() - cc) > 0) {
                    if (((s.length() - cc) % 4) == 0) {
                        char c = s.charAt(s.length() - 1);
                        if (space == c) {
                            s.delete(s.length() - 1, s.length());
                        }
                    }
                }
                // Grouping is tried only while n / 3 < 3, that is for n up to 8. When n is a
                // multiple of 4, the last character is a digit and the text splits into at most
                // three parts on spaces, a space goes before that digit. Example: "12 123" (n = 4,
                // two parts) becomes "12 12 3".
                if (s.length() > cc && (s.length() - cc) / 3 < 3) {
                    if (((s.length() - cc) % 4) == 0) {
                        char c = s.charAt(s.length() - 1);

                        if (Character.isDigit(c) && TextUtils.split(s.toString(), String.valueOf(space)).length <= 3) {
                            s.insert(s.length() - 1, String.valueOf(space));
                        }
                    }
                }
            } else if (VALUE_COUNTRY_CODE == 3) {
                int cc = VALUE_COUNTRY_CODE;
                if (s.length() < cc) {
                    s.insert(s.length(), " ");
                }
                if ((s.length() - cc) > 0) {
                    if (((s.length() - cc) % 4) == 0) {
                        char c = s.charAt(s.length() - 1);
                        if (space == c) {
                            s.delete(s.length() - 1, s.length());
                        }
                    }
                }
                if (s.length() > cc) {
                    if (((s.length() - cc) % 4) == 0) {
                        char c = s.charAt(s.length() - 1);
                        if (Character.isDigit(c) && TextUtils.split(s.toString(), String.valueOf(space)).length <= 3) {
                            s.insert(s.length() - 1, String.valueOf(space));
                        }
                    }
                }
            }
        }
    }
}
