package androidx.databinding;

/**
 * The data binding compiler generates this interface in each app, with a getter for each class of
 * binding adapters that the app's layouts use. This app has no binding layouts, so it has none.
 */
public interface DataBindingComponent {
}
