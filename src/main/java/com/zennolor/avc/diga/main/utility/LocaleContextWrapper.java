/*
 * Builds a context whose resources use a chosen language. The code sets the JVM default locale and
 * writes the locale into the configuration with the setter that suits the API level, through
 * applyLocale or applyLegacyLocale. On newer platforms it derives a fresh configuration context,
 * and on older ones it updates the existing resources in place. The result is always wrapped in a
 * new LocaleContextWrapper.
 */
package com.zennolor.avc.diga.main.utility;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public class LocaleContextWrapper extends ContextWrapper {

    public LocaleContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrapWithLocale(Context context, String appLocale) {
        Locale locale = null ;
        Configuration configuration = context.getResources().getConfiguration();
        // An empty code leaves the context unchanged and only wraps it. A null code throws here,
        // because equals is called on it.
        if(!appLocale.equals("")){
            locale = new Locale(appLocale);
            Locale.setDefault(locale);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                applyLocale(configuration, locale);
            } else {
                applyLegacyLocale(configuration, locale);
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Layout direction follows the locale, so a right-to-left language flips the
                // layout as well.
                configuration.setLayoutDirection(locale);

                context = context.createConfigurationContext(configuration);
            } else {

                context.getResources().updateConfiguration(
                        configuration,
                        context.getResources().getDisplayMetrics());
            }
        }

        return new LocaleContextWrapper(context);
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static void applyLocale(Configuration configuration, Locale locale) {
        configuration.setLocale(locale);
        final LocaleList localeList = new LocaleList(locale);
        configuration.setLocales(localeList);

    }

    @SuppressWarnings("deprecation")
    public static void applyLegacyLocale(Configuration configuration, Locale locale) {
        configuration.locale = locale;
    }

}
