// Stand-in for the country code picker view: shows the selected country's calling code and builds
// the full number with it. Countries known here: US, CA, MX, GB, ES, IN.
package countrycodepicker;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.HashMap;
import java.util.Map;

public class CountryCodePicker extends AppCompatTextView {

    private static final Map<String, String> CALLING_CODES = new HashMap<>();

    static {
        CALLING_CODES.put("US", "1");
        CALLING_CODES.put("CA", "1");
        CALLING_CODES.put("MX", "52");
        CALLING_CODES.put("GB", "44");
        CALLING_CODES.put("ES", "34");
        CALLING_CODES.put("IN", "91");
    }

    public interface OnCountryChangeListener {
        void onCountrySelected(String nameCode);
    }

    private String nameCode = "US";
    private OnCountryChangeListener listener;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("+" + CALLING_CODES.get(nameCode));
    }

    public void setOnCountryChangeListener(OnCountryChangeListener listener) {
        this.listener = listener;
    }

    public void setDefaultCountryUsingNameCodeAndApply(String nameCode) {
        String code = nameCode == null ? "" : nameCode.trim().toUpperCase();
        if (CALLING_CODES.containsKey(code)) {
            this.nameCode = code;
            setText("+" + CALLING_CODES.get(code));
            if (listener != null) {
                listener.onCountrySelected(code);
            }
        }
    }

    public String getFullNumberWithPlus() {
        return "+" + CALLING_CODES.get(nameCode);
    }
}
