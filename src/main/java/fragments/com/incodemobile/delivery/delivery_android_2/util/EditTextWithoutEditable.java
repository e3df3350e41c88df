/*
 * An autocomplete text field that collapses every cursor move or selection to a cursor after its
 * last character; the four constructors only pass their arguments to the superclass.
 */
package fragments.com.incodemobile.delivery.delivery_android_2.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class EditTextWithoutEditable extends AutoCompleteTextView {
    public EditTextWithoutEditable(Context context) {
        super(context);
    }

    public EditTextWithoutEditable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextWithoutEditable(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public EditTextWithoutEditable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Keeps the cursor pinned to the end of the text.
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // Both selStart and selEnd are ignored, so with text "abc" a tap at index 1 or a drag over
        // 0..2 becomes a cursor at 3.
        setSelection(this.length());
    }
}
