/*
 * Kotlin one-argument function tied to a MainFragment: it cancels and dismisses the given dialog,
 * then finishes the activity that hosts that fragment.
 */
package ru.allelor.aviator3.ui.fragments;

import android.content.DialogInterface;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

final class ExitAppListener extends Lambda<Unit> implements Function1<DialogInterface, Unit> {
    final MainFragment fragment;

    ExitAppListener(MainFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public Unit invoke(DialogInterface dialog) {
        dialog.cancel();
        dialog.dismiss();
        // requireActivity throws if the fragment is no longer attached.
        fragment.requireActivity().finish();
        return Unit.INSTANCE;
    }
}
