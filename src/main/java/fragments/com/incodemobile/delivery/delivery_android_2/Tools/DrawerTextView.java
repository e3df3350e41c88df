/*
 * A TextView that applies MainActivity's thin typeface when it is created from a layout.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.Tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import fragments.com.incodemobile.delivery.delivery_android_2.MainActivity;

public class DrawerTextView extends TextView {

    public DrawerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            // The cast needs a MainActivity context or it throws ClassCastException; edit mode
            // skips it because the layout preview has no such activity.
            MainActivity mActivity = (MainActivity) context;
            this.setTypeface(mActivity.GetFontThin());
        }
    }


}
