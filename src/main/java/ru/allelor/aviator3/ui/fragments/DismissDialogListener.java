/*
 * Kotlin one-argument function that cancels and then dismisses whatever dialog it is given,
 * returning Unit; it keeps no state, so MainFragment reuses the single INSTANCE.
 */
package ru.allelor.aviator3.ui.fragments;

import android.content.DialogInterface;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

final class DismissDialogListener extends Lambda<Unit> implements Function1<DialogInterface, Unit> {
    public static final DismissDialogListener INSTANCE = new DismissDialogListener();

    DismissDialogListener() {
        super(1);
    }

    @Override
    public Unit invoke(DialogInterface dialog) {
        dialog.cancel();
        dialog.dismiss();
        return Unit.INSTANCE;
    }
}
