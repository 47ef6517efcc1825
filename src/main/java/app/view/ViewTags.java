/*
 * The key is a resource id, as View.setTag(int, Object) requires of its keys.
 */
package app.view;

import com.aviator.classic.Smetana.R;

/**
 * The keys under which views carry tags.
 */
public final class ViewTags {
    public static final int fragment = R.id.fragment;
}
