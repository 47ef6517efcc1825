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

/**
 * Confirms leaving the app. "Yes" runs the close callback and "No" runs the stay callback. Both
 * receive the dialog that was clicked.
 */
public final class ExitConfirmDialogFragment extends DialogFragment {

    public Map<Integer, View> viewCache = new LinkedHashMap();
    private final Function1<DialogInterface, Unit> onCloseApp;
    private final Function1<DialogInterface, Unit> onStay;


    public ExitConfirmDialogFragment(Function1<? super DialogInterface, Unit> onCloseApp, Function1<? super DialogInterface, Unit> onStay) {
        super();
        // Both callbacks are required. A null one throws here, at construction, not later on
        // click.
        Intrinsics.checkNotNullParameter(onCloseApp, "closeApp");
        Intrinsics.checkNotNullParameter(onStay, "stay");

        // The cast only narrows the wildcard type. Each callback still accepts any
        // DialogInterface.
        this.onCloseApp = (Function1) onCloseApp;
        this.onStay = (Function1) onStay;
    }

    /**
     * The button index is ignored, so this callback has no way to tell which button fired.
     */
    private static final void onCloseClicked(ExitConfirmDialogFragment this$0, DialogInterface dialog, int i) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Function1 function1 = this$0.onCloseApp;
        // This throws if the framework hands over a null dialog, before the callback is invoked.
        Intrinsics.checkNotNullExpressionValue(dialog, "dialog");
        function1.invoke(dialog);
    }

    private static final void onStayClicked(ExitConfirmDialogFragment this$0, DialogInterface dialog, int i) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Function1 function1 = this$0.onStay;
        Intrinsics.checkNotNullExpressionValue(dialog, "dialog");
        function1.invoke(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Captured so the button lambdas can reach this fragment's callbacks.
        final ExitConfirmDialogFragment this$0 = this;
        // requireActivity throws if the fragment is not attached when the dialog is built.
        AlertDialog dialog = new AlertDialog.Builder(requireActivity(), R.style.CustomAlertDialog)
                .setTitle(getString(R.string.title_dialog_close))
                .setMessage(getString(R.string.message_dialog_close))
                .setPositiveButton("Yes", (dialogInterface, which) -> {
                    onCloseClicked(this$0, dialogInterface, which);
                })
                .setNegativeButton("No", (dialogInterface, which) -> {
                    onStayClicked(this$0, dialogInterface, which);
                }).create();
        // The message text appears only in the exception thrown when create() returns null.
        Intrinsics.checkNotNullExpressionValue(dialog, "Builder(requireActivity(…  }\n            .create()");
        return dialog;
    }

    public void clearViews() {
        viewCache.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is emptied once the view is gone, so it keeps no views past the view's
        // lifetime.
        clearViews();
    }
}
