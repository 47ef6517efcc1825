/*
 * Holds one service response in final fields: the constructor takes a result code, a binder, a
 * ConnectionResult and two flags, and the package-private getters return them unchanged.
 * ConnectionTest checks that the parcel creator fills each field from its own id and leaves a flag
 * false when its field is absent.
 */
package app.connection;

import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;

/**
 * A service's answer as ConnectionResultCreator rebuilds it. Its accessors are package-private,
 * as ConnectionInfo's are.
 */
public final class ServiceResponse {
    private final int code;
    private final IBinder binder;
    private final ConnectionResult connectionResult;
    private final boolean firstFlag;
    private final boolean secondFlag;

    public ServiceResponse(int code, IBinder binder, ConnectionResult connectionResult, boolean firstFlag, boolean secondFlag) {
        this.code = code;
        this.binder = binder;
        this.connectionResult = connectionResult;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
    }

    final int getCode() {
        return code;
    }

    final IBinder getBinder() {
        return binder;
    }

    final ConnectionResult getConnectionResult() {
        return connectionResult;
    }

    final boolean getFirstFlag() {
        return firstFlag;
    }

    final boolean getSecondFlag() {
        return secondFlag;
    }
}
