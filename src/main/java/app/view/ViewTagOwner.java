package app.view;

/**
 * What a view can carry under the ViewTags.fragment tag; the app's screens are such owners.
 */
public interface ViewTagOwner {
}
