/*
 * Holds a connection's state and service; updateState writes both in one call, and code in the
 * package may also read them directly, as ConnectionTest does.
 */
package app.connection;

import android.os.IInterface;

/**
 * A client's connection state and the service it holds. Both are readable within app.connection.
 */
public class ConnectionClient {
    int state;
    IInterface service;

    static void updateState(ConnectionClient client, int state, IInterface service) {
        client.state = state;
        client.service = service;
    }
}
