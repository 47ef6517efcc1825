/*
 * Tests the policy screen, a WebView opened from the menu. Online, it loads the policy URL with
 * JavaScript on and installs a process-wide CookieHandler that shares cookies with the WebView.
 * Offline, it shows a retry dialog. Network state is faked through the ConnectivityManager shadow.
 * Other tests cover page alerts and confirms, and how links leave the WebView.
 */
package ru.allelor.aviator3.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.aviator.classic.Smetana.R;

import cookie.WebCookieManager;

import java.net.CookieHandler;
import java.net.URI;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import ru.allelor.aviator3.Host;
import ru.allelor.aviator3.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class PolicyFragmentTest {
    /**
     * The URL the screen is expected to load; the tests compare it with the WebView shadow's last
     * loaded URL.
     */
    private static final String POLICY = "https://policy.example/policy/";
    private MainActivity activity;
    private NavController nav;

    @Before
    public void openMenu() {
        activity = Host.startAtMenu().get();
        nav = Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    /**
     * Clicks the policy button from the menu and returns the WebView that the destination
     * inflates.
     */
    private WebView openPolicy() {
        Host.click(activity, R.id.btnPolicy);
        return activity.findViewById(R.id.webView);
    }

    /**
     * A null active network info is how offline is modelled; online is a connected Wi-Fi network.
     */
    private void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void onlineLoadsPolicyAndNextReturns() throws Exception {
        WebView web = openPolicy();
        assertEquals(POLICY, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(CookieHandler.getDefault() instanceof WebCookieManager);
        // A Set-Cookie header passed through java.net's CookieHandler must land in the WebView's
        // CookieManager, and reading it back yields it as a Cookie request header. So both stacks
        // see one cookie store.
        CookieHandler.getDefault().put(URI.create(POLICY), Map.of("Set-Cookie", List.of("seen=1")));
        assertEquals("seen=1", CookieManager.getInstance().getCookie(POLICY));
        assertEquals(List.of("seen=1"), CookieHandler.getDefault().get(URI.create(POLICY), Map.of()).get("Cookie"));

        // The Next button on the policy screen returns to the menu.
        Host.click(activity, R.id.nextButton);
        assertEquals(R.id.MainFragment, nav.getCurrentDestination().getId());
    }

    /**
     * Walks the offline retry dialog: a retry while still offline, a retry once back online, then
     * a close on a second visit.
     */
    @Test
    public void offlineRetryDialogTriesAgainOrCloses() {
        setOnline(false);
        WebView web = openPolicy();
        AlertDialog dialog = retryDialog();
        // The negative button is the retry action. While still offline it only shows the
        // message_dialog toast, keeps the dialog up and loads nothing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.message_dialog), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(web).getLastLoadedUrl());

        setOnline(true);
        // Once online, the same retry button dismisses the dialog and loads the policy URL.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertFalse(dialog.isShowing());
        assertEquals(POLICY, shadowOf(web).getLastLoadedUrl());

        // Going back to the menu and reopening offline gives a new WebView and a new retry dialog,
        // so the references are replaced.
        nav.popBackStack();
        Host.idle();
        setOnline(false);
        web = openPolicy();
        dialog = retryDialog();
        // Here the positive (close) button dismisses the dialog without loading and without
        // leaving the policy screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(web).getLastLoadedUrl());
        assertEquals(R.id.PoliticFragment, nav.getCurrentDestination().getId());
    }

    /**
     * Finds the retry dialog by its "ErrorConnectionAlertDialog" fragment tag and requires it to
     * be on screen.
     */
    private AlertDialog retryDialog() {
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("ErrorConnectionAlertDialog")).getDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void pageDialogsAndOutsideLinks() {
        WebView web = openPolicy();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // The JsResult receiver is a no-op; the shadow records confirm or cancel so the outcome
        // can be read back.
        JsResult alert = new JsResult(result -> { });
        // Returning true means the screen handles the alert itself. Pressing OK must confirm the
        // JsResult, and pressing the negative button on the confirm dialog must cancel it.
        assertTrue(chrome.onJsAlert(web, POLICY, "Hello", alert));
        pressLatestDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(alert.getResult());
        JsResult confirm = new JsResult(result -> { });
        assertTrue(chrome.onJsConfirm(web, POLICY, "Sure?", confirm));
        pressLatestDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(confirm).wasCancelled());
        Host.assertBackSettlesPageDialogs(chrome, web, POLICY);

        WebViewClient client = shadowOf(web).getWebViewClient();
        // A same-site https link returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://policy.example/terms"));
        // A mailto link is handed off as an ACTION_VIEW intent with the link as its data, and true
        // keeps the WebView from loading it.
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:help@policy.example"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:help@policy.example", mail.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://policy.example/intro.mp4"));
        assertEquals("video/*", shadowOf(activity).getNextStartedActivity().getType());
        shadowOf(activity.getApplication()).checkActivities(true); // no app takes the link
        // With checkActivities on, starting an activity that nothing resolves throws
        // ActivityNotFoundException. The client must still return true for tel: without the
        // exception escaping.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:123"));
    }

    /**
     * The page dialogs are androidx AlertDialogs, unlike the retry dialog, which is a framework
     * AlertDialog. The idle lets the button's handler and the dismissal run.
     */
    private static void pressLatestDialogButton(int button) {
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        Host.idle();
    }
}
