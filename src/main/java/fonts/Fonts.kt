/*
 * Fonts.provider holds the font provider for the whole process and stays null until set;
 * @JvmStatic lets Java code read and write it statically.
 */
package fonts

import android.graphics.Typeface

/** Gives a typeface for a font name; the Application sets the provider. */
interface FontProvider {
    fun getTypeface(name: String): Typeface?
}

/** The app's module, which the Application hands to the injector. */
class AppModule

object Fonts {
    @JvmStatic
    var provider: FontProvider? = null
}
