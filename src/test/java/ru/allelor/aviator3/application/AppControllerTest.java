/*
 * Checks that the application's startup work has already happened by the time Robolectric hands
 * out the application object. It tests a Paper storage round trip, the injection component, the
 * font provider's name-to-typeface mapping, and an AppsFlyer id.
 */
package ru.allelor.aviator3.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Typeface;

import com.appsflyer.AppsFlyerLib;

import fonts.FontProvider;
import fonts.Fonts;
import injection.Injector;
import io.paperdb.Paper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppControllerTest {
    @Test
    public void startOpensPaperSetsComponentFontsAndAppsFlyer() {
        // Robolectric creates the application class named in the manifest, so this cast fails
        // unless that class is AppController.
        AppController app = (AppController) RuntimeEnvironment.getApplication();

        // A write followed by a read only works if Paper was initialized with a context during
        // startup.
        Paper.book().write("key", "value");
        assertEquals("value", Paper.book().read("key"));
        assertNotNull(Injector.Companion.getComponent());
        FontProvider fonts = Fonts.getProvider();
        Typeface regular = fonts.getTypeface("roboto_400");
        assertNotNull(regular);
        assertNotNull(fonts.getTypeface("gilroy_400"));
        // "gilroy_400" resolves to the very same Typeface object as the provider's robotoBold
        // field.
        assertSame(((AppFontProvider) fonts).robotoBold, fonts.getTypeface("gilroy_400"));
        // A name with no mapping, such as "gilroy_700", yields null rather than a fallback font.
        assertNull(fonts.getTypeface("gilroy_700"));
        assertNotNull(AppsFlyerLib.getInstance().getAppsFlyerUID(app));
    }
}
