/*
 * Hosts the main screen as a full-screen activity with no action bar, showing activity_main. Its
 * base context is wrapped by LocaleHelper before anything else uses it. Launcher.start opens it as
 * the only activity of a fresh task and then applies the navigator's transition to the calling
 * activity.
 */
package ru.allelor.aviator3.ui;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;

import com.aviator.classic.Smetana.R;

import injection.LocaleHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import base.BaseActivity;
import navigation.ActivityNavigator;

public final class MainActivity extends BaseActivity {
    public static final MainActivity.Launcher Companion = new MainActivity.Launcher(null);
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping must happen here, before resources are read, so the locale from LocaleHelper
        // applies to all of this activity's resources.
        super.attachBaseContext(LocaleHelper.Companion.wrap(newBase));
    }

    @Override
    public void setupActionBar() {
        ActionBar actionBar = this.getSupportActionBar();
        // The support action bar is null when the theme provides none, hence the check.
        if (actionBar != null) {
            actionBar.hide();
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // onCreateView runs for each inflated view, so this flag is set many times; setting it
        // again changes nothing.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return super.onCreateView(name, context, attrs);
    }

    public static final class Launcher {
        public final void start(Activity baseActivity) {
            // NEW_TASK together with CLEAR_TASK removes every earlier activity in the task, so
            // Back from MainActivity leaves the app.
            baseActivity.startActivity((new Intent(baseActivity, MainActivity.class)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            ActivityNavigator.applyTransition(baseActivity);
        }

        private Launcher() {
        }

        /**
         * Only the Companion instance is built this way; the marker argument is ignored.
         */
        public Launcher(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
