/*
 * Sets up process-wide services once when the application starts. It opens Paper storage, builds
 * the global injector component, loads two Roboto fonts into the provider used by the fonts
 * package, and starts AppsFlyer tracking.
 */
package ru.allelor.aviator3.application;

import android.app.Application;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import com.appsflyer.AppsFlyerLib;
import com.aviator.classic.Smetana.R;

import injection.Injector;

import io.paperdb.Paper;

import fonts.Fonts;
import fonts.AppModule;

public final class AppController extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // Paper must be initialised before any read or write, so it runs first.
        Paper.init(this);

        Injector.Builder injector = Injector.Companion;
        injector.setComponent(injector.create()
            .module(new AppModule())
            .build());

        Typeface regular = ResourcesCompat.getFont(this, R.font.roboto_400);
        Typeface bold = ResourcesCompat.getFont(this, R.font.roboto_700);
        Fonts.setProvider(new AppFontProvider(regular, bold));

        AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
        appsFlyer.init("YOUR_APPSFLYER_DEV_KEY",null,this);
        // start comes after init, so the SDK already has its key when tracking begins.
        appsFlyer.start(this);
        appsFlyer.setDebugLog(true);
    }
}
