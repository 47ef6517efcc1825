/*
 * Tests WebViewerActivity, a full-screen WebView that builds its landing URL from BASE plus
 * several id query parameters. It only loads once the id lookups finish and a network is present.
 * Most tests use loaded(), which binds the measurement service, builds the activity and idles
 * until the WebView shadow reports a URL. Per-test shadows fake Play services, a failing
 * advertising-id lookup and a file-chooser parser. The helpers at the bottom find dialog fragments
 * by tag and press buttons on framework and androidx AlertDialogs alike.
 */
package ru.allelor.aviator3.ui.web.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aviator.classic.Smetana.R;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import ru.allelor.aviator3.Host;

@RunWith(RobolectricTestRunner.class)
public class WebViewerActivityTest {
    /**
     * The base landing URL; every id is appended to it as an &-separated query parameter.
     */
    private static final String BASE = "https://landing.example/c6ynl4k.php?key=YOUR_KEY";

    @Test
    public void onlineLoadsPageWithIdsFullScreenAndAsksForPermissions() throws Exception {
        WebViewerActivity activity = loaded();
        // Without Play services, app_instance_id must be some non-empty value without '&', and
        // oaid, advertising_id and appsflyer_id all appear as the literal text "null".
        assertTrue(url(activity), url(activity).matches(Pattern.quote(BASE)
                + "&app_instance_id=[^&]+&oaid=null&advertising_id=null&appsflyer_id=null"));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertFalse(activity.getSupportActionBar().isShowing());
        // The permissions must be requested in exactly this order: camera, read storage, write
        // storage.
        assertArrayEquals(new String[] {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    @Config(shadows = {ShadowPlayServices.class, ShadowAdvertisingIdClient.class})
    public void withPlayServicesLoadsAfterTheIdLookupsEvenWhenOneFails() throws Exception {
        WebViewerActivity activity = loaded();
        // app_instance_id varies from run to run, so it is read back from the URL itself. With the
        // advertising-id lookup throwing IOException, advertising_id stays "null" while
        // appsflyer_id now carries the activity's AppsFlyer id, so one failed lookup does not
        // block the others or the load.
        assertEquals(BASE + "&app_instance_id=" + Uri.parse(url(activity)).getQueryParameter("app_instance_id")
                + "&oaid=null&advertising_id=null&appsflyer_id=" + activity.getAppsFlyerId(), url(activity));
    }

    @Test
    public void offlineTryAgainWaitsForNetworkThenLoads() throws Exception {
        setNetwork(null);
        // The measurement service is bound up front so the later load can complete once the
        // network returns.
        Host.bindMeasurementService();
        WebViewerActivity activity = Robolectric.buildActivity(WebViewerActivity.class).setup().get();
        Dialog retry = dialog(activity, "ErrorConnectionAlertDialog");
        // On this dialog the positive button is "Close" and the negative one is "Try Again".
        assertEquals("Close", button(retry, DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Try Again", button(retry, DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // Retrying while still offline shows the message_dialog toast, leaves the dialog up and
        // loads nothing.
        click(retry, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(activity.getString(R.string.message_dialog), ShadowToast.getTextOfLatestToast());
        assertTrue(retry.isShowing());
        assertNull(url(activity));

        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        click(retry, DialogInterface.BUTTON_NEGATIVE);
        // After a retry with a network, the dialog fragment is gone altogether, so the tag lookup
        // returns null. The load then finishes asynchronously within the idle budget of 20.
        assertNull(dialog(activity, "ErrorConnectionAlertDialog"));
        assertTrue(Host.idleUntil(() -> url(activity) != null, 20));
        assertTrue(url(activity).startsWith(BASE + "&app_instance_id="));
    }

    @Test
    public void offlineCloseFinishes() {
        setNetwork(null);
        WebViewerActivity activity = Robolectric.buildActivity(WebViewerActivity.class).setup().get();
        // In this activity the Close button finishes the activity, whereas the policy screen only
        // dismisses its dialog.
        click(dialog(activity, "ErrorConnectionAlertDialog"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWalksPageHistoryThenAsksBeforeExit() {
        WebViewerActivity activity = Robolectric.buildActivity(WebViewerActivity.class).setup().get();
        // While the page has history, back calls goBack once and shows no exit dialog.
        shadowOf(web(activity)).setCanGoBack(true);
        activity.onBackPressed();
        Host.idle();
        assertEquals(1, shadowOf(web(activity)).getGoBackInvocations());
        assertNull(dialog(activity, "CloseAlertDialog"));

        // With no history left, the goBack count stays at 1 and back shows the exit dialog
        // instead, whose positive button finishes the activity.
        shadowOf(web(activity)).setCanGoBack(false);
        activity.onBackPressed();
        Host.idle();
        assertEquals(1, shadowOf(web(activity)).getGoBackInvocations());
        click(dialog(activity, "CloseAlertDialog"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedPermissionExplainsOrSendsToSettings() {
        WebViewerActivity activity = Robolectric.buildActivity(WebViewerActivity.class).setup().get();
        String[] camera = {Manifest.permission.CAMERA};
        int[] denied = {PackageManager.PERMISSION_DENIED};

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // 200 is passed as the permission request code. When a rationale should be shown, a dialog
        // explains that permissions are needed.
        activity.onRequestPermissionsResult(200, camera, denied);
        assertEquals("You need to allow permissions", message(ShadowDialog.getLatestDialog()));

        // When no rationale is due, meaning the user chose not to be asked again, the dialog
        // offers "Settings". Pressing it opens this app's details page in system settings via a
        // package: URI.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        activity.onRequestPermissionsResult(200, camera, denied);
        assertEquals("Settings", button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals(Uri.fromParts("package", activity.getPackageName(), null), started.getData());
    }

    @Test
    @Config(shadows = ShadowFileChooserParams.class)
    public void progressRefreshAndFileChooser() throws Exception {
        WebViewerActivity activity = loaded();
        WebView web = web(activity);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        ProgressBar bar = activity.findViewById(R.id.a_web_viewer_pb);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.a_web_viewer_srl);
        // Starting with refreshing on shows that a partial load leaves the pull-to-refresh spinner
        // alone.
        refresh.setRefreshing(true);
        // At 50 the bar shows that value and stays visible; at 100 it is hidden and refreshing
        // stops.
        chrome.onProgressChanged(web, 50);
        assertEquals(50, bar.getProgress());
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(refresh.isRefreshing());
        chrome.onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(refresh.isRefreshing());
        // Pulling to refresh reloads the WebView exactly once.
        activity.onRefresh();
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // Collects every value the page's file callback receives, so both a result and a null can
        // be checked.
        List<Uri[]> chosen = new ArrayList<>();
        WebChromeClient.FileChooserParams images = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
        // Opening the chooser starts an ACTION_CHOOSER intent for result with request code 1. An
        // OK result carrying one content URI reaches the callback as a one-element array.
        assertTrue(chrome.onShowFileChooser(web, chosen::add, images));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri picked = Uri.parse("content://media/picture/7");
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, chosen.size());
        assertArrayEquals(new Uri[] {picked}, chosen.get(0));
        chrome.onShowFileChooser(web, chosen::add, images);
        // A cancelled chooser still calls the callback, with null. That is the second entry.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, chosen.size());
        assertNull(chosen.get(1));
    }

    @Test
    public void pageDialogsAndLinks() throws Exception {
        WebViewerActivity activity = loaded();
        WebView web = web(activity);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        JsResult alert = new JsResult(result -> { });
        assertTrue(chrome.onJsAlert(web, BASE, "Hello", alert));
        // The page's alert text becomes the dialog's message, and OK confirms the JsResult.
        assertEquals("Hello", message(ShadowDialog.getLatestDialog()));
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(alert.getResult());
        JsResult confirm = new JsResult(result -> { });
        assertTrue(chrome.onJsConfirm(web, BASE, "Sure?", confirm));
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(confirm).wasCancelled()); // Robolectric's JsResult records cancel() instead
        Host.assertBackSettlesPageDialogs(chrome, web, BASE);

        List<String> granted = new ArrayList<>();
        // Pressing the positive button on the permission dialog grants exactly the resources the
        // page asked for, here video capture only.
        chrome.onPermissionRequest(new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse(BASE); }
            @Override public String[] getResources() { return new String[] {RESOURCE_VIDEO_CAPTURE}; }
            @Override public void grant(String[] resources) { granted.addAll(List.of(resources)); }
            @Override public void deny() { granted.add("denied"); }
        });
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(PermissionRequest.RESOURCE_VIDEO_CAPTURE), granted);

        // Clears intents started earlier in the test, so each getNextStartedActivity below sees
        // only what a link started.
        shadowOf(activity).clearNextStartedActivities();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // tel: links are handed to the system as ACTION_VIEW with the link as data.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:123"));
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals(Uri.parse("tel:123"), call.getData());
        // An ordinary https link stays in the WebView and starts nothing.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://x.example/page"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://x.example/a.mp4"));
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/*", video.getType());
        shadowOf(activity.getApplication()).checkActivities(true); // no app takes the link
        // When no app can take the link, the mailto case must still return true without the
        // ActivityNotFoundException escaping.
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:a@x.example"));
    }

    /** Play services as on a phone that has them... */
    @Implements(GoogleApiAvailability.class)
    public static class ShadowPlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /** ...whose advertising id service can't be reached. */
    @Implements(AdvertisingIdClient.class)
    public static class ShadowAdvertisingIdClient {
        @Implementation
        protected static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) throws IOException {
            throw new IOException("Connection failure");
        }
    }

    /** Robolectric has no WebView provider to parse a chooser's result; this parses one picked file as it would. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // Returns a one-element array only for RESULT_OK with a data URI; RESULT_CANCELED, a
            // null intent or an intent without data all give null.
            return resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[] {data.getData()} : null;
        }
    }

    /**
     * Fails the test if no URL has been loaded within the idle budget of 20.
     */
    private static WebViewerActivity loaded() throws InterruptedException {
        Host.bindMeasurementService();
        WebViewerActivity activity = Robolectric.buildActivity(WebViewerActivity.class).setup().get();
        assertTrue(Host.idleUntil(() -> url(activity) != null, 20));
        return activity;
    }

    /**
     * Applies to the application's ConnectivityManager, so it can be called before the activity
     * exists; null models offline.
     */
    private static void setNetwork(NetworkInfo info) {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    private static WebView web(Activity activity) {
        return activity.findViewById(R.id.a_web_viewer_wv);
    }

    private static String url(Activity activity) {
        return shadowOf(web(activity)).getLastLoadedUrl();
    }

    /**
     * Returns null when no fragment has the tag, which the tests use to assert that a dialog
     * fragment was removed.
     */
    private static Dialog dialog(WebViewerActivity activity, String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getDialog();
    }

    /**
     * The activity shows both framework and androidx AlertDialogs, and each class has its own
     * getButton, so the dialog's class picks the cast.
     */
    private static Button button(Dialog dialog, int which) {
        return dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(which);
    }

    /**
     * The idle lets the click's posted work run, such as dismissal, navigation or finishing,
     * before the caller checks the result.
     */
    private static void click(Dialog dialog, int which) {
        button(dialog, which).performClick();
        Host.idle();
    }

    /**
     * Reads the standard android.R.id.message view that both AlertDialog kinds use for their
     * message text.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
