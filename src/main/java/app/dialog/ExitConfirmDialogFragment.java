/*
 * Shows a Yes/No dialog asking whether to close the app and passes the choice to one of two
 * caller-supplied functions. onCreateDialog builds the styled AlertDialog from string resources.
 * Each button lambda calls a static helper that invokes the matching function with the clicked
 * dialog. The view cache is emptied whenever the view is destroyed.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.aviator.classic.Smetana.R;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ExitConfirmDialogFragment extends DialogFragment {

    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    private final Function1<? super DialogInterface, Unit> onCloseApp;
    private final Function1<? super DialogInterface, Unit> onStay;


    /**
     * A null function makes construction throw, so both choices always have a handler.
     */
    public ExitConfirmDialogFragment(Function1<? super DialogInterface, Unit> onCloseApp, Function1<? super DialogInterface, Unit> onStay) {
        super();
        Intrinsics.checkNotNullParameter(onCloseApp, "closeApp");
        Intrinsics.checkNotNullParameter(onStay, "stay");
        this.onCloseApp = onCloseApp;
        this.onStay = onStay;
    }

    /**
     * which is unused; only the clicked dialog reaches the function.
     */
    private static final void onCloseClicked(ExitConfirmDialogFragment fragment, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        Intrinsics.checkNotNullExpressionValue(dialog, "dialog");
        fragment.onCloseApp.invoke(dialog);
    }

    private static final void onStayClicked(ExitConfirmDialogFragment fragment, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        Intrinsics.checkNotNullExpressionValue(dialog, "dialog");
        fragment.onStay.invoke(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireActivity throws IllegalStateException if the fragment is not attached to an
        // activity.
        AlertDialog dialog = new AlertDialog.Builder(requireActivity(), R.style.CustomAlertDialog)
                .setTitle(getString(R.string.title_dialog_close))
                .setMessage(getString(R.string.message_dialog_close))
                .setPositiveButton("Yes", (dialogInterface, which) -> {
                    onCloseClicked(this, dialogInterface, which);
                })
                .setNegativeButton("No", (dialogInterface, which) -> {
                    onStayClicked(this, dialogInterface, which);
                }).create();
        // The text is only the message shown if create returned null.
        Intrinsics.checkNotNullExpressionValue(dialog, "Builder(requireActivity(…  }\n            .create()");
        return dialog;
    }

    public void clearViews() {
        viewCache.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super so the cache empties once the framework has released the view.
        clearViews();
    }
}
