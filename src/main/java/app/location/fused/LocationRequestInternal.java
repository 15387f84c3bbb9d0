/*
 * Reads and writes a location request in the safe-parcel format. Reading takes the object header
 * to find where the object ends, skips every field up to that point and checks that it ended
 * there. Writing produces a header with no fields, so any reader sees an empty object.
 */
package app.location.fused;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * The location request that a FusedLocationRequest carries. It holds no fields of its own yet, so
 * it parcels as an empty object and skips any fields a newer writer adds.
 */
public final class LocationRequestInternal extends AbstractSafeParcelable {
    /**
     * Reads only the header's end and discards each field's value, so a parcel holding any number
     * of fields still yields a plain LocationRequestInternal.
     */
    public static final Parcelable.Creator<LocationRequestInternal> CREATOR = new Parcelable.Creator<LocationRequestInternal>() {
        @Override
        public LocationRequestInternal createFromParcel(Parcel parcel) {
            int end = SafeParcelReader.validateObjectHeader(parcel);
            while (parcel.dataPosition() < end) {
                SafeParcelReader.skipUnknownField(parcel, SafeParcelReader.readHeader(parcel));
            }
            // Verifies that the position matches the header's end, so a field that overran the
            // object does not go unnoticed.
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new LocationRequestInternal();
        }

        @Override
        public LocationRequestInternal[] newArray(int size) {
            return new LocationRequestInternal[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Opens a header and closes it right away, so the written object holds no fields.
        SafeParcelWriter.finishObjectHeader(parcel, SafeParcelWriter.beginObjectHeader(parcel));
    }
}
