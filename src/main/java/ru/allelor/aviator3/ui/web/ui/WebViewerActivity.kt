/*
 * Shows a full-screen WebView page and passes it device and install identifiers. onCreate asks for
 * camera and storage permissions if any is missing. When the network is up it requests the
 * Firebase app instance id, and its success calls prepareView. prepareView gathers the advertising
 * id, AppsFlyer id and OAID in a coroutine, then loadWebPage sets up the WebView and loads the
 * base URL with all four ids as query parameters. ChromeClient and ViewClient handle the page's
 * dialogs, camera and file requests and non-web links; file picks come back through
 * onActivityResult and the pending callback fields.
 */
package ru.allelor.aviator3.ui.web.ui

import advertising.AdvertisingIdFetcher
import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.DownloadListener
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.appsflyer.AppsFlyerLib
import com.appsflyer.oaid.OaidClient
import com.aviator.classic.Smetana.R
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import cookie.WebCookieManager
import app.dialog.ExitConfirmDialogFragment
import app.dialog.RetryDialogFragment
import helper.WebHelper
import java.io.IOException
import java.net.CookieHandler
import java.net.CookiePolicy
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.allelor.aviator3.utils.MySwipeRefreshLayout

class WebViewerActivity : AppCompatActivity(), WebHelper.Callback, SwipeRefreshLayout.OnRefreshListener,
    DownloadListener {

    /**
     * Already carries a query string, which is why loadWebPage adds every extra parameter with a
     * leading ampersand.
     */
    private var baseUrl = "https://landing.example/c6ynl4k.php?key=YOUR_KEY"
    private var alertBuilder: AlertDialog.Builder? = null
    /**
     * Kept so onResume can close the permission message dialog opened by showMessageDialog.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Written by fetchAppInstanceId before prepareView runs, so it is always set by the time the
     * page loads.
     */
    private var appInstanceId: String? = null
    private var advertisingId: String? = null
    /**
     * This and oaid stay null when Google Play services are missing, because prepareView then
     * skips the lookups.
     */
    var appsFlyerId: String? = null
    var oaid: String? = null

    /**
     * Callback waiting for the image chooser result; it is answered and cleared in
     * onActivityResult under request code 1.
     */
    private var fileChooserCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Answered and cleared in onActivityResult under request code 0.
     */
    private var fileUploadCallback: ValueCallback<Uri>? = null

    private var permissionDialogBuilder: androidx.appcompat.app.AlertDialog.Builder? = null

    /**
     * Must run after setContentView, since the lazy view fields call findViewById on first use.
     */
    private fun loadWebPage(
        appInstanceId: String?,
        oaid: String?,
        advertisingId: String?,
        appsFlyerId: String?
    ) {
        swipeRefreshLayout.setOnRefreshListener(this)
        // Pull to refresh works only at the top of the page, so a downward drag in the middle
        // scrolls instead of reloading.
        webView.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            swipeRefreshLayout.isEnabled = (scrollY == 0)
        }
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.displayZoomControls = false
        settings.builtInZoomControls = true
        settings.setSupportZoom(true)
        settings.domStorageEnabled = true
        webView.webChromeClient = ChromeClient()
        webView.webViewClient = ViewClient()
        webView.setDownloadListener(this)
        CookieSyncManager.createInstance(this)
        CookieManager.getInstance().setAcceptCookie(true)
        // Sets the java.net default cookie handler, which serves HttpURLConnection traffic; the
        // CookieManager calls cover WebView's own cookie store.
        CookieHandler.setDefault(WebCookieManager(null, CookiePolicy.ACCEPT_ALL))
        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        // Null arguments are written as the text null by the string template. For example, with no
        // Play services the URL ends in "&oaid=null&advertising_id=null&appsflyer_id=null".
        val url =
            "$baseUrl&app_instance_id=$appInstanceId&oaid=$oaid&advertising_id=$advertisingId&appsflyer_id=$appsFlyerId"
        webView.loadUrl(url)
    }

    private suspend fun fetchAdvertisingId(
        activity: Activity
    ) = AdvertisingIdFetcher(activity).fetch()

    /**
     * Checks camera, then read storage, then write storage, and returns false at the first one not
     * granted, so true means all three are held.
     */
    private fun hasStoragePermissions(): Boolean {
        val cameraPermission =
            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            return false
        }
        val readExternalStoragePermission =
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        if (readExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            return false
        }
        val writeExternalStoragePermission =
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return writeExternalStoragePermission == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Counts a network that is still connecting as available, so a later load can still fail.
     */
    private fun isNetworkAvailable(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting
    }

    private fun prepareView() {
        // Without Play services the identifier lookups are skipped and the page loads at once,
        // with only appInstanceId set.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            try {
                // Runs on the main thread so that loadWebPage can touch the views; only the OAID
                // call is moved to the IO dispatcher.
                lifecycleScope.launch(Dispatchers.Main) {
                    val activity = this@WebViewerActivity
                    // An IOException leaves advertisingId null, and the page still loads.
                    try {
                        advertisingId = fetchAdvertisingId(activity)
                    } catch (ex: IOException) {
                    }
                    appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(activity)
                    // The OAID client blocks, so it runs off the main thread; the page waits for its
                    // answer
                    withContext(Dispatchers.IO) {
                        val oaidClient =
                            OaidClient(
                                activity,
                                1L,
                                TimeUnit.SECONDS
                            )
                        val oaidInfo = oaidClient.fetch()
                        // A missing result is stored as the text null rather than Kotlin null; in
                        // the URL the two look the same.
                        oaid = oaidInfo?.id ?: "null"
                    }

                    loadWebPage(appInstanceId, oaid, advertisingId, appsFlyerId)
                }
            } catch (e: NullPointerException) {
                Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show()
            }
        } else {
            loadWebPage(appInstanceId, oaid, advertisingId, appsFlyerId)
        }
    }

    /**
     * Asks for all three permissions together with request code 200; onRequestPermissionsResult
     * handles the answer without checking that code.
     */
    private fun requestPermissions() {
        ActivityCompat.requestPermissions(
            this, arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ), 200
        )
    }

    private fun fetchAppInstanceId() {
        try {
            // The page load depends on this task: success stores the id and calls prepareView, and
            // failure shows a toast and loads nothing.
            FirebaseAnalytics.getInstance(this).appInstanceId.addOnCompleteListener { task: Task<String?> ->
                if (!task.isSuccessful) {
                    // Posting to the main looper puts the toast on the UI thread whatever thread
                    // runs the listener.
                    Handler(
                        Looper.getMainLooper()
                    ).postDelayed({
                        Toast.makeText(
                            this,
                            task.exception.toString(),
                            Toast.LENGTH_SHORT
                        ).show()
                    }, 0)
                    return@addOnCompleteListener
                }
                if (task.isSuccessful) {
                    appInstanceId = task.result.toString()
                    prepareView()
                }
            }
        } catch (_: NullPointerException) {
        }
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out. On API 23 and up OK asks for the
     * permissions again; below that, runtime permissions do not exist and OK just closes it.
     */
    private fun showMessageDialog(message: String) {
        alertBuilder = AlertDialog.Builder(this).also {
            it.setMessage(message)
            it.setCancelable(false)
            it.setPositiveButton("OK") { _, _ ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions()
                }
            }
            alertDialog = it.create()
            alertDialog!!.show()
        }
    }

    /**
     * The activity serves as both the context and the WebHelper.Callback, whose showProgress and
     * setRefreshing are implemented below.
     */
    private val helper: WebHelper by lazy {
        return@lazy WebHelper(this, this)
    }

    /**
     * Each view is looked up on first use, which has to come after setContentView in onCreate, or
     * findViewById returns null.
     */
    private val coordinatorLayout: CoordinatorLayout by lazy {
        return@lazy findViewById(R.id.a_web_viewer_coordinatorlayout)
    }

    private val progressBar: ProgressBar by lazy {
        return@lazy findViewById(R.id.a_web_viewer_pb)
    }

    private val swipeRefreshLayout: MySwipeRefreshLayout by lazy {
        return@lazy findViewById(R.id.a_web_viewer_srl)
    }

    private val webView: WebView by lazy {
        return@lazy findViewById(R.id.a_web_viewer_wv)
    }

    override fun showProgress(progress: Int) {
        progressBar.progress = progress
    }

    override fun setRefreshing(refresh: Boolean) {
        swipeRefreshLayout.isRefreshing = refresh
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 0 goes to the single-Uri callback and code 1 to the chooser callback. Each
        // callback is cleared after use so that it is answered only once.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                if (fileUploadCallback == null) {
                    return
                }
                fileUploadCallback!!.onReceiveValue(data?.data)
                fileUploadCallback = null
            } else if (requestCode == 1) {
                if (fileChooserCallback == null) {
                    return
                }
                fileChooserCallback!!.onReceiveValue(
                    WebChromeClient.FileChooserParams.parseResult(
                        resultCode,
                        data
                    )
                )
                fileChooserCallback = null
            }
        } else if (requestCode == 1) {
            // A cancelled chooser still settles the page's file input, with null.
            fileChooserCallback?.onReceiveValue(null)
            fileChooserCallback = null
        } else if (requestCode == 2) {
            Toast.makeText(
                this,
                R.string.write_permission_denied_message,
                Toast.LENGTH_LONG
            ).show()

            return
        }
    }

    override fun onBackPressed() {
        // Back moves through the page history first, and the exit dialog appears only when there
        // is none left.
        if (webView.canGoBack()) {
            goBack()
        } else
            ExitConfirmDialogFragment(
                {
                    it.cancel()
                    it.dismiss()
                    finish()
                },
                {
                    it.cancel()
                    it.dismiss()
                }
            ).show(supportFragmentManager, "CloseAlertDialog")
    }

    fun goBack(){
        webView.goBack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.layout_web_viewer)
        supportActionBar?.hide()
        // The permission request does not block anything: the network check and the page load go
        // ahead while it is open.
        if (!hasStoragePermissions()) {
            requestPermissions()
        }
        if (isNetworkAvailable()) {
            fetchAppInstanceId()
        } else {
            // The first callback retries only if the network is now up; otherwise it shows a toast
            // and leaves the dialog open. The second callback closes the app.
            RetryDialogFragment(
                {
                    if (isNetworkAvailable()) {
                        it.cancel()
                        it.dismiss()
                        fetchAppInstanceId()
                    } else {
                        Toast.makeText(
                            this,
                            getString(R.string.message_dialog), Toast.LENGTH_SHORT
                        ).show()
                    }
                },
                {
                    it.cancel()
                    it.dismiss()
                    finish()
                }
            ).show(
                supportFragmentManager,
                "ErrorConnectionAlertDialog"
            )
        }
    }

    override fun onDownloadStart(
        url: String,
        userAgent: String?,
        contentDisposition: String?,
        mimeType: String,
        contentLength: Long
    ) {
    }

    /**
     * Reloads the current page, not the URL with identifiers built in loadWebPage.
     */
    override fun onRefresh() {
        webView.reload()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // An empty array means the request was interrupted, and no results are delivered.
        if (permissions.isEmpty()) {
            return
        }
        var denied = false
        var neverRemind = false
        // Any result that is not granted marks the whole request as denied.
        grantResults.forEach {
            if (it != PackageManager.PERMISSION_GRANTED) {
                denied = true
                return@forEach
            }
        }
        if (denied) {
            // Each permission with a rationale opens its own message dialog. Any permission for
            // which the system gives no rationale sets neverRemind, which leads to the settings
            // dialog.
            permissions.forEach {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, it)) {
                    showMessageDialog("You need to allow permissions")
                    Log.e("denied", it)
                } else {
                    Log.e("set to never ask again", it)
                    neverRemind = true
                }
            }
            if (neverRemind) {
                permissionDialogBuilder = androidx.appcompat.app.AlertDialog.Builder(this,
                    R.style.CustomAlertDialog).also{
                    it.setTitle(getString(R.string.app_name))
                        .setMessage("We recommend granting permissions." +"\n" + "This will increase the chance of approval.")
                        .setPositiveButton("Settings") { _, _ ->
                            val intent = Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", packageName, null)
                            )
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(intent)
                        }
                        .setNegativeButton("Cancel") { dialogInterface, _ ->
                            dialogInterface.cancel()
                        }
                        .setCancelable(false)
                        .create()
                        .show()
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // Closes the message dialog from showMessageDialog each time the activity comes back to
        // the foreground.
        if (alertDialog != null) {
            if (alertDialog!!.isShowing) {
                alertDialog!!.cancel()
                alertDialog!!.dismiss()
            }
        }
    }

    inner class ChromeClient : WebChromeClient() {
        /**
         * Returning true tells WebView the app shows the dialog itself. The JsResult must then be
         * settled through a button or Back, or the page's script stays blocked.
         */
        override fun onJsAlert(
            view: WebView,
            url: String,
            message: String,
            result: JsResult
        ): Boolean {
            // The result is confirmed through the positive button or Back.
            val alertDialog = androidx.appcompat.app.AlertDialog.Builder(this@WebViewerActivity)
                .setMessage(message)
                .setPositiveButton(R.string.yes) { _, _ -> result.confirm() }
                .setOnCancelListener { result.confirm() }.create()
            // Touching outside cannot dismiss the dialog, so the result is settled through the
            // button or Back.
            alertDialog.setCanceledOnTouchOutside(false)
            alertDialog.show()
            return true
        }

        override fun onJsConfirm(
            view: WebView,
            url: String,
            message: String,
            result: JsResult
        ): Boolean {
            val alertDialog = androidx.appcompat.app.AlertDialog.Builder(this@WebViewerActivity)
                .setMessage(message)
                .setPositiveButton(R.string.yes) { _, _ -> result.confirm() }
                .setNegativeButton(
                    R.string.no
                ) { _, _ -> result.cancel() }
                .setOnCancelListener { result.cancel() }.create()
            // A touch outside does not close the dialog and Back counts as no, so a confirm() call
            // in the page always gets an answer.
            alertDialog.setCanceledOnTouchOutside(false)
            alertDialog.show()
            return true
        }

        override fun onPermissionRequest(
            request: PermissionRequest
        ) {
            // Only a request that includes video capture is prompted for; any other is denied. A
            // grant covers video capture alone, even if more resources were asked for.
            for (resource in request.resources) {
                if (resource == PermissionRequest.RESOURCE_VIDEO_CAPTURE) {
                    val permissionDialog = androidx.appcompat.app.AlertDialog.Builder(this@WebViewerActivity)
                        .setMessage("${request.origin} wants to use the camera")
                        .setPositiveButton(R.string.yes) { _, _ ->
                            request.grant(arrayOf<String>(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
                        }
                        .setNegativeButton(R.string.no) { _, _ -> request.deny() }
                        .setCancelable(false)
                        .create()
                    permissionDialog.setCanceledOnTouchOutside(false)
                    permissionDialog.show()
                    break
                }
            }
            // Also covers a request with no video capture: the loop opened no dialog, so the
            // request is denied at once.
            if (PermissionRequest.RESOURCE_VIDEO_CAPTURE !in request.resources) request.deny()
        }

        override fun onProgressChanged(
            view: WebView,
            newProgress: Int
        ) {
            // The helper receives both the bar and the refresh layout, so it can update the
            // progress and stop the refresh spinner.
            helper.updateProgress(
                swipeRefreshLayout,
                newProgress,
                progressBar
            )
        }

        override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean {
            // WebView allows only one chooser at a time, so a callback still pending is settled
            // with null before it is replaced.
            if (fileChooserCallback != null) {
                fileChooserCallback!!.onReceiveValue(null)
                fileChooserCallback = null
            }
            fileChooserCallback = filePathCallback
            // Only images can be picked, whatever types the page's file input accepts;
            // fileChooserParams is not read.
            val intent =
                Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                    .setType("image/*")
            this@WebViewerActivity.startActivityForResult(
                Intent.createChooser(
                    intent,
                    this@WebViewerActivity.getString(R.string.select_image)
                ), 1
            )
            // Returning true tells WebView the app will answer filePathCallback, which
            // onActivityResult does.
            return true
        }
    }

    inner class ViewClient : WebViewClient() {

        override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            // Only the description is logged; the error code and failing URL are not used.
            Log.d("WebViewerActivity", description.toString())
        }

        override fun shouldOverrideUrlLoading(
            view: WebView?,
            url: String?
        ): Boolean {
            // Returning false with a null view or URL lets WebView load the URL itself.
            if (view == null) {
                return false
            }
            if (url == null) {
                return false
            }
            val intent: Intent
            if (url.endsWith(".mp4")) {
                intent =
                    Intent(Intent.ACTION_VIEW).setDataAndType(
                        Uri.parse(url),
                        "video/*"
                    ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            } else if (!url.startsWith("tel:") && !url.startsWith("sms:") &&
                !url.startsWith("smsto:") && !url.startsWith("mms:") &&
                !url.startsWith("mmsto:") && !url.startsWith("mailto:")
            ) {
                // Every other URL, such as http or https, follows the default handling and stays
                // in the WebView.
                return super.shouldOverrideUrlLoading(view, url)
            } else {
                // Phone, SMS, MMS and mail links are handed to the system, since WebView cannot
                // open them. With no app to take the link, it does nothing.
                intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            try {
                view.context.startActivity(intent)
            } catch (_: ActivityNotFoundException) {
            }
            // The URL was handed to the system, so the WebView does not load it, even if no app
            // could take it.
            return true
        }
    }

    companion object
}
