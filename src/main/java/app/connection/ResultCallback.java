/*
 * Turns a stored result code and optional extras into a ConnectionResult and hands it to the
 * subclass through onResultReady, after moving the client to state 1.
 */
package app.connection;

import android.app.PendingIntent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

abstract class ResultCallback extends BaseCallback {

    final ConnectionClient client;
    public final int resultCode;
    public final Bundle extras;
    protected ResultCallback(ConnectionClient client, int resultCode, Bundle extras) {
        super(client, true);
        this.client = client;
        this.resultCode = resultCode;
        this.extras = extras;
    }

    /**
     * With code 0, a true shouldSkip means nothing happens and the client state is left alone;
     * otherwise an INTERNAL_ERROR result is built. Any other code is passed on as it is, with the
     * pendingIntent taken from extras, or null when extras is null.
     */
    @Override
    protected final void onResult(Object obj) {
        ConnectionResult result;
        if (resultCode == 0) {
            if (!shouldSkip()) {
                ConnectionClient.updateState(client, 1, null);
                result = new ConnectionResult(ConnectionResult.INTERNAL_ERROR, null);
            } else return;
        } else {
            ConnectionClient.updateState(client, 1, null);
            result = new ConnectionResult(this.resultCode, extras != null ? (PendingIntent) extras.getParcelable("pendingIntent") : null);
        }

        onResultReady(result);
    }

    @Override
    protected final void onCancel() {

    }

    protected abstract void onResultReady(ConnectionResult result);

    protected abstract boolean shouldSkip();
}
