/*
 * Rebuilds a ServiceResponse from a parcel in SafeParcel layout. The object header gives the
 * offset where this object ends, and the loop reads field headers up to that offset, dispatching
 * on field id: 1 is the int code, 2 a binder, 3 a nested ConnectionResult, and 4 and 5 two
 * booleans. Any field the parcel lacks keeps its default of 0, null or false.
 */
package app.connection;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ConnectionResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Offset just past this object; the loop stops once the parcel position reaches it.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int code = 0;
        IBinder iBinder = null;
        ConnectionResult connectionResult = null;
        boolean firstFlag = false;
        boolean secondFlag = false;
        // Fields are read by their id; unknown ids are skipped
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        if (fieldId != 4) {
                            if (fieldId != 5) {
                                SafeParcelReader.skipUnknownField(parcel, header);
                            } else {
                                secondFlag = SafeParcelReader.readBoolean(parcel, header);
                            }
                        } else {
                            firstFlag = SafeParcelReader.readBoolean(parcel, header);
                        }
                    } else {
                        connectionResult = SafeParcelReader.createParcelable(parcel, header, ConnectionResult.CREATOR);
                    }
                } else {
                    iBinder = SafeParcelReader.readIBinder(parcel, header);
                }
            } else {
                code = SafeParcelReader.readInt(parcel, header);
            }
        }
        // Throws if reading did not stop exactly at end, so a malformed parcel fails here rather
        // than later.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ServiceResponse(code, iBinder, connectionResult, firstFlag, secondFlag);
    }

    @Override
    public final Object[] newArray(int i) {
        // Returns an array of the requested size with null elements, as Parcelable.Creator
        // requires.
        return new ServiceResponse[i];
    }
}
