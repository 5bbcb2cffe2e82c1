package org.cocos2dx.cpp;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Tells whether the user is in the EU or the EEA, where the consent rules apply. The device's
 * country is the SIM's, else the network's, else the locale's; an unknown country is not in.
 */
public class CookieHelper
{
    /**
     * Lowercase two-letter codes, the form TelephonyManager gives them in.
     */
    private static final List<String> EU_EEA_COUNTRIES = Arrays.asList(
            "at", "be", "bg", "hr", "cy", "cz", "dk", "ee", "fi", "fr", "de", "gr", "hu", "ie", "it",
            "lv", "lt", "lu", "mt", "nl", "pl", "pt", "ro", "sk", "si", "es", "se", "is", "li", "no");

    public static boolean isUserFromEU(Context context)
    {
        String country = null;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null)
        {
            country = telephony.getSimCountryIso();
            if (TextUtils.isEmpty(country))
            {
                country = telephony.getNetworkCountryIso();
            }
        }
        // Also reached when there is no TelephonyManager, or when neither the SIM nor the network
        // names a country.
        if (TextUtils.isEmpty(country))
        {
            country = Locale.getDefault().getCountry();
        }
        // Locale.ROOT keeps the lowering the same in every device language. A locale with no
        // country gives "", which is not in the list, so the answer is false.
        return EU_EEA_COUNTRIES.contains(country.toLowerCase(Locale.ROOT));
    }
}
