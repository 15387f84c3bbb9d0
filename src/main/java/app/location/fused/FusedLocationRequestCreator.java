/*
 * Rebuilds a FusedLocationRequest from safe-parcel data. It reads field headers until the end
 * recorded in the object header and fills locals by field id. Unknown ids are skipped. Everything
 * then goes to the request's constructor, which wraps the raw binders in their interfaces.
 */
package app.location.fused;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class FusedLocationRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        LocationRequestInternal locationRequestInternal = null;
        IBinder listenerBinder = null;
        IBinder callbackBinder = null;
        PendingIntent pendingIntent = null;
        IBinder fusedCallbackBinder = null;
        String tag = null;
        // A field that is absent from the parcel keeps its default here: 0 for the version and
        // null for everything else.
        int versionCode = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    versionCode = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    locationRequestInternal = SafeParcelReader.createParcelable(parcel, header, LocationRequestInternal.CREATOR);
                    break;
                case 3:
                    listenerBinder = SafeParcelReader.readIBinder(parcel, header);
                    break;
                case 4:
                    pendingIntent = SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
                    break;
                case 5:
                    callbackBinder = SafeParcelReader.readIBinder(parcel, header);
                    break;
                case 6:
                    fusedCallbackBinder = SafeParcelReader.readIBinder(parcel, header);
                    break;
                case 8:
                    tag = SafeParcelReader.createString(parcel, header);
                    break;
                default:
                    // Skipping ids this code does not know lets it read parcels that carry extra
                    // fields.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Checks that reading stopped exactly at the recorded end, so a malformed length is not
        // accepted silently.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new FusedLocationRequest(versionCode, locationRequestInternal, listenerBinder, callbackBinder, pendingIntent, fusedCallbackBinder, tag);
    }

    @Override
    public final Object[] newArray(int size) {
        return new FusedLocationRequest[size];
    }
}
