package net.lanranor.util;

import android.text.TextUtils;
import android.util.Patterns;

public class EmailValidator {

    /**
     * True when the text is empty or is not an e-mail address.
     */
    public static boolean isInvalid(CharSequence email) {
        return TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email.toString().trim()).matches();
    }
}
