/*
 * Stores a ViewTagOwner on a view under the ViewTags.fragment key; a null view throws.
 */
package app.view;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;

public final class ViewTagKt {
    public static final void setFragment(View view, ViewTagOwner fragment) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        view.setTag(ViewTags.fragment, fragment);
    }
}
