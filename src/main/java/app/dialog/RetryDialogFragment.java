/*
 * Offers to close the app or try again, each mapped to a caller-supplied function that receives
 * the dialog. Close goes through the builder listener, and the dialog then dismisses as usual.
 * Once the dialog is shown, the Try Again button gets its own click listener, which calls the
 * retry function directly. The view cache is emptied when the view is destroyed.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.aviator.classic.Smetana.R;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class RetryDialogFragment extends DialogFragment {

    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    private final Function1<? super DialogInterface, Unit> onReloadView;
    private final Function1<? super DialogInterface, Unit> onCloseApp;


    /**
     * A null function makes construction throw.
     */
    public RetryDialogFragment(Function1<? super DialogInterface, Unit> onReloadView, Function1<? super DialogInterface, Unit> onCloseApp) {
        super();
        Intrinsics.checkNotNullParameter(onReloadView, "reloadView");
        Intrinsics.checkNotNullParameter(onCloseApp, "closeApp");
        this.onReloadView = onReloadView;
        this.onCloseApp = onCloseApp;
    }

    private static final void onCloseClicked(RetryDialogFragment fragment, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        Intrinsics.checkNotNullExpressionValue(dialog, "dialog");
        fragment.onCloseApp.invoke(dialog);
    }

    /**
     * Reached from the replacement listener installed on show; which is unused.
     */
    private static final void onRetryClicked(RetryDialogFragment fragment, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        Intrinsics.checkNotNullExpressionValue(dialog, "dialog");
        fragment.onReloadView.invoke(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the framework android.app.AlertDialog with the same custom style as
        // ExitConfirmDialogFragment.
        AlertDialog create = new AlertDialog.Builder(requireActivity(), R.style.CustomAlertDialog)
                .setTitle(getString(R.string.title_dialog))
                .setMessage(getString(R.string.message_dialog))
                .setPositiveButton("Close", (dialog, which) -> {
                    onCloseClicked(this, dialog, which);
                })
                .setNegativeButton("Try Again", (dialog, which) -> {
                    // Setting a click listener on the shown button replaces this one, so Try Again
                    // clicks no longer arrive here.
                    onRetryClicked(this, dialog, which);
                }).create();
        // An AlertDialog closes after any button; "Try Again" keeps it open so that the retry
        // callback decides whether it closes.
        create.setOnShowListener(shown -> create.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setOnClickListener(button -> onRetryClicked(this, create, DialogInterface.BUTTON_NEGATIVE)));
        // The text is only the message shown if create returned null.
        Intrinsics.checkNotNullExpressionValue(create, "Builder(requireActivity(…  }\n            .create()");
        return create;
    }

    public void clearViews() {
        viewCache.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties the cache after the superclass has torn down the view.
        clearViews();
    }
}
