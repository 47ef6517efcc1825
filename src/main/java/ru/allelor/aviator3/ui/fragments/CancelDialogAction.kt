/*
 * Dialog action that cancels, then dismisses, the dialog it receives.
 */
package ru.allelor.aviator3.ui.fragments

import android.content.DialogInterface

internal object CancelDialogAction : (DialogInterface) -> Unit {

    override fun invoke(it: DialogInterface) {
        it.cancel()
        it.dismiss()
    }
}
