/*
 * Tests the package-private connection classes under Robolectric, which supplies working Parcel,
 * Binder and PendingIntent: the parcel creator rebuilding a ServiceResponse, ResultCallback
 * updating its client and building a ConnectionResult, and BaseCallback cancelling when it has no
 * listener.
 */
package app.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    @Test
    public void creatorRebuildsTheResponseSkippingUnknownIdsAndKeepingTheLastRepeat() {
        Binder binder = new Binder();
        Parcel parcel = Parcel.obtain();
        // The parcel uses the SafeParcelable layout, each field written with its id; id 9 is
        // unknown to the creator and id 1 is written twice, first 5 then 7, so the later value
        // must win.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, 5);
        SafeParcelWriter.writeIBinder(parcel, 2, binder, false);
        SafeParcelWriter.writeParcelable(parcel, 3, new ConnectionResult(ConnectionResult.TIMEOUT), 0, false);
        SafeParcelWriter.writeBoolean(parcel, 4, true);
        SafeParcelWriter.writeString(parcel, 9, "unknown", false);
        SafeParcelWriter.writeInt(parcel, 1, 7);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        // Rewinds the parcel so the creator reads from the header, not from the end of the written
        // data.
        parcel.setDataPosition(0);

        ConnectionResultCreator creator = new ConnectionResultCreator();
        ServiceResponse response = (ServiceResponse) creator.createFromParcel(parcel);
        assertEquals(7, response.getCode());
        assertSame(binder, response.getBinder());
        assertEquals(ConnectionResult.TIMEOUT, response.getConnectionResult().getErrorCode());
        assertTrue(response.getFirstFlag());
        // Nothing was written for the second flag, so it keeps false.
        assertFalse(response.getSecondFlag());
        assertEquals(3, creator.newArray(3).length);
    }

    /**
     * Records what ResultCallback hands over, and lets each case choose whether the callback is
     * skipped.
     */
    private static final class Recorder extends ResultCallback {
        private final boolean skip;
        ConnectionResult result;

        Recorder(ConnectionClient client, int resultCode, Bundle extras, boolean skip) {
            super(client, resultCode, extras);
            this.skip = skip;
        }

        @Override
        protected void onResultReady(ConnectionResult result) {
            this.result = result;
        }

        @Override
        protected boolean shouldSkip() {
            return skip;
        }
    }

    @Test
    public void resultCallbackUpdatesTheClientAndHandsOnTheResult() {
        ConnectionClient client = new ConnectionClient();
        // Result code 0 with no extras: the test expects the client's state set to 1 and a result
        // with error code 8.
        Recorder zero = new Recorder(client, 0, null, false);
        zero.deliver();
        assertEquals(1, client.state);
        assertEquals(8, zero.result.getErrorCode());

        ConnectionClient skipped = new ConnectionClient();
        // A skipping callback leaves its client as new, with state 0, and reports no result.
        Recorder skipping = new Recorder(skipped, 0, null, true);
        skipping.deliver();
        assertEquals(0, skipped.state);
        assertNull(skipping.result);

        // A failing code with a pendingIntent extra must come back with that very intent as the
        // result's resolution.
        PendingIntent intent = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        Bundle extras = new Bundle();
        extras.putParcelable("pendingIntent", intent);
        Recorder failed = new Recorder(client, ConnectionResult.RESOLUTION_REQUIRED, extras, false);
        failed.deliver();
        assertEquals(ConnectionResult.RESOLUTION_REQUIRED, failed.result.getErrorCode());
        assertSame(intent, failed.result.getResolution());
    }

    @Test
    public void callbackWithoutListenerIsCancelled() {
        // A one-element array lets the anonymous class set a flag, since it may only capture
        // effectively final locals.
        boolean[] cancelled = {false};
        new BaseCallback(new ConnectionClient(), null) {
            @Override
            protected void onResult(Object listener) {
                // Throwing here fails the test if deliver picks onResult with a null listener.
                throw new AssertionError("no listener to deliver to");
            }

            @Override
            protected void onCancel() {
                cancelled[0] = true;
            }
        }.deliver();
        assertTrue(cancelled[0]);
    }
}
