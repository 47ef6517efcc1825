/*
 * The blocking Play services lookup runs on Dispatchers.IO while fetch suspends; the id comes back
 * as is and may be null, and any exception of the lookup reaches the caller.
 */
package advertising

import android.app.Activity
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reads the device's advertising id from Play services, off the main thread. */
class AdvertisingIdFetcher(private val activity: Activity) {
    suspend fun fetch(): String? = withContext(Dispatchers.IO) {
        AdvertisingIdClient.getAdvertisingIdInfo(activity).id
    }
}
