/*
 * Fixes each activity's setup order: the content view is set before setupActionBar runs, so
 * setupActionBar can already look up views in the layout.
 */
package base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the layout that the activity names, then lets it set up its action bar.
 */
public abstract class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        setupActionBar();
    }

    public abstract int getLayoutId();

    public abstract void setupActionBar();
}
