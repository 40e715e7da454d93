/*
 * Stores the given EditText in the static CardInterfaceAdapter.inputField, replacing any earlier
 * one.
 */
package orion.acquila.libra.support;

import android.widget.EditText;

public class InputBinder {
    public static void bindEditText(EditText editText) {
        CardInterfaceAdapter.inputField = editText;
    }
}
