/*
 * Holds application identification strings as a Moshi-mapped model whose getters, setters and
 * toString all go through one private dispatcher keyed by an integer. Each accessor passes its own
 * fixed code. The dispatcher picks the field to read or write from the remainder of that code
 * divided by a value computed from PcgRandom. Separately, the static decodeString builds a new
 * string one character at a time, mixing each character with a cycling KeyTable entry, the index
 * argument and the character's position.
 */
package orion.acquila.libra.support;

import com.squareup.moshi.Json;

public class ApplicationInfo2 {
	@Json(name = "packageName")
	private String packageName;
	@Json(name = "appVersion")
	private String appVersion;
	@Json(name = "sdkVersion")
	private String sdkVersion;
	@Json(name = "uiName")
	private String uiName;
	@Json(name = "uiVersion")
	private String uiVersion;
	@Json(name = "pinSdkVersion")
	private String pinSdkVersion;
	@Json(name = "pinAppVersion")
	private String pinAppVersion;

	public String getPackageName() {
		return (String) dispatchCall(59090);
	}

	public void setPackageName(String name) {
		dispatchCall(9857, name);
	}

	public String getAppVersion() {
		return (String) dispatchCall(12311);
	}

	public void setAppVersion(String v) {
		dispatchCall(89871, v);
	}

	public String getSdkVersion() {
		return (String) dispatchCall(30780);
	}

	public void setSdkVersion(String v) {
		dispatchCall(61562, v);
	}

	public String getUiName() {
		return (String) dispatchCall(88638);
	}

	public void setUiName(String v) {
		dispatchCall(20940, v);
	}

	public String getUiVersion() {
		return (String) dispatchCall(36937);
	}

	public void setUiVersion(String v) {
		dispatchCall(19710, v);
	}

	public String getPinSdkVersion() {
		return (String) dispatchCall(98484);
	}

	public void setPinSdkVersion(String sdkVer) {
		dispatchCall(100953, sdkVer);
	}

	public String getPinAppVersion() {
		return (String) dispatchCall(109562);
	}

	public void setPinAppVersion(String v) {
		dispatchCall(120648, v);
	}

	@Override
	public String toString() {
		return (String) dispatchCall(33142);
	}

	/**
	 * Public entry to the dispatcher; the args array is handed on as the same varargs array, so
	 * args[0] in the switch is the caller's first extra argument.
	 */
	public Object dispatch(int code, Object... args) {
		return dispatchCall(code, args);
	}

	// Field access is selected by the remainder of the code
	private Object dispatchCall(int code, Object... args) {
		// Reads ignore args, while writes cast args[0] to String, so a setter must pass one String
		// or a ClassCastException results. The codes passed here are positive, so the Java
		// remainder is never negative. A remainder matching no case returns null, which a getter
		// hands back as a null String.
		switch (code % (PcgRandom.nextInt() ^ 0xEAEA77F8)) {

			case 1:
				return this.appVersion;
			case 2:
				return this.packageName;
			case 3:
				return this.pinAppVersion;
			case 4:
				return this.pinSdkVersion;

			case 5:
				return this.sdkVersion;

			case 6:
				return this.uiName;

			case 7:
				return this.uiVersion;

			case 8:
				this.appVersion = (String) args[0];
				return null;

			case 9:
				this.packageName = (String) args[0];
				return null;

			case 10:
				this.pinAppVersion = (String) args[0];
				return null;

			case 11:
				this.pinSdkVersion = (String) args[0];
				return null;

			case 12:
				this.sdkVersion = (String) args[0];
				return null;

			case 13:
				this.uiName = (String) args[0];
				return null;

			case 14:
				this.uiVersion = (String) args[0];
				return null;

			// Joins three fields with no separator, and any null field appears as the text "null".
			case 1136:
				return this.sdkVersion + this.uiName + this.uiVersion;
		}
		return null;
	}

	public static String decodeString(String intArrAsStr, short index) {
		// The array has one slot per input char, and one slot is filled for each value the cursor
		// yields.
		int[] chars = new int[intArrAsStr.length()];
		int i = 0;
		CharCursor cursor = new CharCursor(intArrAsStr);
		while (cursor.hasNext()) {

			final int c = cursor.nextChar();
			final IntCodec codecMy = IntCodec.select(c);
			final int decValue = codecMy.decrement(c);

			// The table is reused cyclically, so position i takes entry i % length.
			final short aChar = KeyTable.keyTable[i % KeyTable.keyTable.length];

			final int t = index + index;   // дублирование
			// (t & i) + (t | i) equals t + i, so mask is twice the index plus the position; for
			// example, index 3 at position 2 gives 8.
			final int mask = (t & i) + (t | i);           // AND+OR
			final int combined = ~aChar & mask | ~mask & aChar;   // XOR

			// The AND-plus-OR form is an addition, so the mixed key is added to the character
			// value: combined 5 and value 3 give 1 + 7 = 8.
			final int xorApplied = (combined & decValue) + (decValue | combined);

			chars[i++] = codecMy.increment(xorApplied);
		}

		// Only the i slots that were filled become the result.
		return new String(chars, 0, i);
	}

    public static String decode(String a0, short a1) {
        return a0;
    }

    public void setAppVersionName(String a0) {
    }

    public void setContextInfo(String a0) {
    }

    public void setPinVersion(String a0) {
    }

    public void setSdkLabel(String a0) {
    }

    public void setSignatureHash(String a0) {
    }


}
