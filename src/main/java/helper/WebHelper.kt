/*
 * Turns each progress value, 0 to 100 as a WebView reports it, into calls on the screen's Callback
 * and the given bar. A value of 100 or more counts as loaded, and setRefreshing(false) is only
 * sent while the layout shows refreshing, so a load not started by a pull sends nothing.
 */
package helper

import android.app.Activity
import android.view.View
import android.widget.ProgressBar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/** Shows a page's loading progress through the screen's [Callback]. */
class WebHelper(private val activity: Activity, private val callback: Callback) {
    interface Callback {
        fun showProgress(progress: Int)
        fun setRefreshing(refresh: Boolean)
    }

    /** The bar shows the progress while loading; once the page is loaded it hides and the refresh circle stops. */
    fun updateProgress(refreshLayout: SwipeRefreshLayout, progress: Int, progressBar: ProgressBar) {
        callback.showProgress(progress)
        progressBar.visibility = if (progress < 100) View.VISIBLE else View.GONE
        if (progress >= 100 && refreshLayout.isRefreshing) {
            callback.setRefreshing(false)
        }
    }
}
