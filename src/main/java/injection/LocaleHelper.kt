/*
 * Gives a context whose resources resolve against the default locale; the configuration is copied
 * first, so the passed context's own configuration is left unchanged.
 */
package injection

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

class LocaleHelper {
    companion object {
        /** Gives the context a configuration in the default locale. */
        fun wrap(context: Context): Context {
            val configuration = Configuration(context.resources.configuration)
            configuration.setLocale(Locale.getDefault())
            return context.createConfigurationContext(configuration)
        }
    }
}
