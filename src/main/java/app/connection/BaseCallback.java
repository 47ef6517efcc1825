/*
 * Decides between a callback's two outcomes in one final method: subclasses supply onResult and
 * onCancel, and deliver picks one by whether a listener was given.
 */
package app.connection;

/**
 * A result waiting for its listener: deliver() hands the listener to onResult, or calls onCancel
 * when there is none. The client is accepted for subclasses; it is not stored here.
 */
abstract class BaseCallback {
    private final Object listener;

    BaseCallback(ConnectionClient client, Object listener) {
        this.listener = listener;
    }

    public final void deliver() {
        if (listener != null) {
            onResult(listener);
        } else {
            onCancel();
        }
    }

    protected abstract void onResult(Object listener);

    protected abstract void onCancel();
}
