/*
 * Serves the fonts package with the two Roboto typefaces that AppController loads at startup,
 * looking them up by name.
 */
package ru.allelor.aviator3.application;

import kotlin.jvm.internal.Intrinsics;

import android.graphics.Typeface;

import fonts.FontProvider;

public final class AppFontProvider implements FontProvider {
    final Typeface robotoRegular;
    final Typeface robotoBold;

    /**
     * Package-private, so only classes in this package, such as AppController, can create it.
     */
    AppFontProvider(Typeface robotoRegular, Typeface robotoBold) {
        this.robotoRegular = robotoRegular;
        this.robotoBold = robotoBold;
    }

    // "gilroy_400" is served by the bold Roboto typeface; unknown names get null.
    @Override
    public Typeface getTypeface(String name) {
        // areEqual accepts null, so a null name matches neither branch and returns null.
        if (Intrinsics.areEqual(name, "roboto_400")) {
            return robotoRegular;
        } else {
            return Intrinsics.areEqual(name, "gilroy_400") ? robotoBold : null;
        }
    }
}
