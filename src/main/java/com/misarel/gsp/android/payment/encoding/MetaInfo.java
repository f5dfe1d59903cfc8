package com.misarel.gsp.android.payment.encoding;

import java.util.Locale;

/** The device's country and language, as the payment server reads them. */
public class MetaInfo {
    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
