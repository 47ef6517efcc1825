/*
 * Shows a policy web page in a WebView once a network is available, with a button that pops the
 * navigation back stack. If the device is offline when the view is created, a retry dialog checks
 * connectivity again on each retry. It sets up the WebView only when a network is found and shows
 * a toast otherwise. Setup enables JavaScript, DOM storage and multiple windows, accepts all
 * cookies including third-party ones, and attaches the inner ChromeClient and WebClient.
 * ChromeClient answers page alerts and confirms through native dialogs, and WebClient hands video
 * links and phone, message and mail schemes to other apps.
 */
package ru.allelor.aviator3.ui.fragments

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Message
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.dialog.RetryDialogFragment
import base.BaseFragment
import com.aviator.classic.Smetana.R
import cookie.WebCookieManager
import java.net.CookieHandler
import java.net.CookiePolicy
import ids.ViewIds

@Suppress("DEPRECATION")
class PolicyFragment : BaseFragment() {
    /**
     * The cache is filled lazily by getView and emptied in onDestroyView, so no entry outlives the
     * view hierarchy it came from.
     */
    private val viewCache = mutableMapOf<Int, View>()
    private val presenter = object { fun next() = findNavController().popBackStack() }

    override fun onViewCreated(view: View, restored: Boolean) {
        (getView(ViewIds.nextButton) as ImageView).onClick { presenter.next() }

        // Connectivity is checked only once here; if it fails, the WebView stays unconfigured
        // until a retry finds a network.
        if (isNetworkAvailable()) {
            setupWebView()
        } else {
            // The first lambda runs on retry and closes the dialog only when a network is up;
            // CancelDialogAction is passed as the dialog's other action.
            RetryDialogFragment({ dialog ->
                if (isNetworkAvailable()) {
                    dialog.cancel()
                    dialog.dismiss()
                    setupWebView()
                } else {
                    Toast.makeText(requireActivity(), getString(R.string.message_dialog), Toast.LENGTH_SHORT).show()
                }
            }, CancelDialogAction).show(requireActivity().supportFragmentManager, "ErrorConnectionAlertDialog")
        }
    }

    private fun isNetworkAvailable(): Boolean {
        val connectivityManager: ConnectivityManager =
                requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A missing active network counts as offline, while a connection that is still being set
        // up counts as available.
        return connectivityManager.activeNetworkInfo?.isConnectedOrConnecting ?: false
    }

    private fun setupWebView() {
        with(getView(ViewIds.webView) as WebView) {
            setLayerType(WebView.LAYER_TYPE_NONE, null)
            with(settings) {
                javaScriptEnabled = true
                mediaPlaybackRequiresUserGesture = false
                javaScriptCanOpenWindowsAutomatically = true
                displayZoomControls = false
                builtInZoomControls = true
                setSupportZoom(true)
                domStorageEnabled = true
                setSupportMultipleWindows(true)
            }
            webChromeClient = ChromeClient()
            webViewClient = WebClient()
        }
        with(requireActivity()) {
            CookieSyncManager.createInstance(this)
            CookieManager.getInstance().setAcceptCookie(true)
            val cookieManager = WebCookieManager(null, CookiePolicy.ACCEPT_ALL)
            // The default CookieHandler is process-wide, so java.net URL connections anywhere in
            // the app use this manager with the ACCEPT_ALL policy.
            CookieHandler.setDefault(cookieManager)
        }
        CookieManager.getInstance().setAcceptCookie(true)
        // Third-party cookies are a per-WebView setting, so this view has to be passed in.
        CookieManager.getInstance().setAcceptThirdPartyCookies(getView(ViewIds.webView) as WebView, true)

        with(getView(ViewIds.webView) as WebView) {
            // The page is loaded last, after the clients and cookie settings are in place, so the
            // first request already uses them.
            loadUrl("https://policy.example/policy/")
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_policy
    private fun View.onClick( onClick: (View) -> Unit) = setOnClickListener(onClick)

    // Looks a view up in the fragment's root view once and caches it by id.
    fun getView(id: Int): View? {
        // A miss returns null when the fragment has no view or the id is absent, and a null result
        // is never cached.
        return viewCache[id] ?: view?.findViewById<View>(id)?.also { viewCache[id] = it }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing after super drops references to the destroyed views, so a recreated view is
        // looked up again.
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache.clear()
    }
    inner class ChromeClient : WebChromeClient() {

        override fun onJsAlert(
                view: WebView, url: String, message: String,
                result: JsResult
        ): Boolean {
            val alertBuilder: AlertDialog.Builder =
                AlertDialog.Builder(this@PolicyFragment.requireActivity())
            val dialog: AlertDialog = alertBuilder.setMessage(message)
                .setPositiveButton(R.string.yes) { _: DialogInterface, _: Int -> result.confirm() }
                .setOnCancelListener { result.confirm() }
                .create()
            // A touch outside does not close the dialog, and Back confirms it, so the page's alert
            // never stays waiting.
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()

            // Returning true tells the WebView that the alert is handled here, so it shows no
            // dialog of its own and waits for the JsResult.
            return true
        }

        /**
         * Yes and No reach the page as true and false from confirm(); Back gives false too.
         */
        override fun onJsConfirm(
                view: WebView, url: String, message: String,
                result: JsResult
        ): Boolean {
            AlertDialog.Builder(this@PolicyFragment.requireActivity())
                    .setMessage(message)
                    .setPositiveButton(R.string.yes) { _: DialogInterface, _: Int -> result.confirm() }
                    .setNegativeButton(R.string.no) { _: DialogInterface, _: Int -> result.cancel() }
                    .setOnCancelListener { result.cancel() }
                    .create()
                    .apply {
                        // Touches outside are ignored, so the dialog can only close through Yes,
                        // No or Back, and each of these answers the result.
                        setCanceledOnTouchOutside(false)
                        show()
                    }
            return true
        }
    }
    inner class WebClient : WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // Deferring to the default lets it pass the request's URL to the String overload
            // below, which makes the actual decision.
            return super.shouldOverrideUrlLoading(view, request)
        }

        override fun onFormResubmission(view: WebView?, dontResend: Message?, resend: Message) {
            // The form data is always sent again, without asking the user.
            resend.sendToTarget()
        }

        override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
        ) {
            super.onReceivedError(view, errorCode, description, failingUrl)

        }

        // Video links and phone, message and mail schemes are handed over to external apps.
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (view == null) return false
            if (url == null) return false
            val intent: Intent
            if (url.endsWith(".mp4")) {
                intent = Intent(Intent.ACTION_VIEW)
                        .setDataAndType(Uri.parse(url), "video/*")
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            } else {
                // Any other scheme, such as https, falls through to the default handling, so the
                // page loads inside this WebView.
                if (!url.startsWith("tel:") &&
                        !url.startsWith("sms:") &&
                        !url.startsWith("smsto:") &&
                        !url.startsWith("mms:") &&
                        !url.startsWith("mmsto:") &&
                        !url.startsWith("mailto:")
                ) {
                    return super.shouldOverrideUrlLoading(view, url)
                }
                intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // Both intents carry NEW_TASK, so this works even when the context is not an Activity.
            // With no app able to handle the intent, the link does nothing.
            val context = view.context
            try {
                context.startActivity(intent)
            } catch (_: ActivityNotFoundException) {
            }

            // Returning true stops the WebView from loading the URL itself, even when no app
            // accepted the intent.
            return true
        }

    }
}
