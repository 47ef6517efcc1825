/*
 * Gives tests the host behaviour they need: the privacy flag written before start, a bound
 * measurement service and ways to run the main looper. Robolectric keeps the main looper paused,
 * so posted work runs only when idle, idleFor or idleUntil run it; click and back idle after
 * acting, so the screen has responded before the caller checks.
 */
package ru.allelor.aviator3;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.google.android.gms.measurement.AppMeasurementService;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import io.paperdb.Paper;

import ru.allelor.aviator3.ui.MainActivity;

/**
 * The host's part that Robolectric leaves out, for the tests and the start command.
 */
public final class Host {
    /** Binds Firebase's measurement service as Android would, so the app instance id arrives. */
    public static void bindMeasurementService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.google.android.gms.measurement.START").setClass(app, AppMeasurementService.class);
        AppMeasurementService service = Robolectric.buildService(AppMeasurementService.class, intent).create().get();
        // After this, binding to the service's component delivers the binder from onBind.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AppMeasurementService.class), service.onBind(intent));
    }

    /** Starts the app as on a later start, once the privacy has been accepted: the menu shows. */
    public static ActivityController<MainActivity> startAtMenu() {
        // The flag is written before the activity starts so MainActivity finds it during setup,
        // which runs create, start, resume and visible.
        Paper.book().write("accept_privacy", "true");
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return app;
    }

    /** Clicks the view with the id and lets the screen respond. */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Back on a page's alert confirms it, and on its confirm dialog answers no. */
    public static void assertBackSettlesPageDialogs(WebChromeClient chrome, WebView web, String url) {
        // The JsResult receivers ignore the answer; getResult and the shadow's wasCancelled report
        // it instead.
        JsResult alert = new JsResult(result -> { });
        chrome.onJsAlert(web, url, "Hello", alert);
        back(ShadowDialog.getLatestDialog());
        assertTrue(alert.getResult());
        JsResult confirm = new JsResult(result -> { });
        chrome.onJsConfirm(web, url, "Sure?", confirm);
        back(ShadowDialog.getLatestDialog());
        assertTrue(shadowOf(confirm).wasCancelled());
    }

    private static void back(Dialog dialog) {
        // Idling afterwards lets the dialog's cancel handling and dismissal run.
        dialog.onBackPressed();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds or the seconds pass; tells whether it holds. */
    public static boolean idleUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
        // The deadline is in real time; each round advances looper time 50 ms and sleeps 50 ms so
        // background threads can progress, so 2 seconds allow at most about 20 rounds.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // The condition is read once more, so a result that arrives at the deadline still counts.
        return condition.getAsBoolean();
    }
}
