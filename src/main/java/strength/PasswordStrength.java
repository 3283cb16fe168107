package strength;

import android.content.Context;

import br.com.mirovan.isenhas.R;

/**
 * Strength levels of a password. Callers compare the label text with "Weak", "Medium" and
 * "Strong", so the strings behind labelRes keep those texts.
 */
public enum PasswordStrength {
    WEAK(R.string.weak),
    MEDIUM(R.string.reasonable),
    STRONG(R.string.strong),
    VERY_STRONG(R.string.verystrong);

    // Rules of the master key check in change_master_key
    public static int MIN_LENGTH = 8;
    public static int STRONG_LENGTH = 15;
    public static boolean REQUIRE_SPECIAL = true;
    public static boolean REQUIRE_UPPERCASE = true;
    public static boolean REQUIRE_DIGIT = true;

    public final int labelRes;

    PasswordStrength(int labelRes) {
        this.labelRes = labelRes;
    }

    public String getLabel(Context context) {
        return context.getString(labelRes);
    }
}
