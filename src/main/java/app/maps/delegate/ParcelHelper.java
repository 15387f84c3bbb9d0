/*
 * Static helpers for the wire forms that proxies and stubs share: booleans as int 1 or 0, and
 * parcelables behind a presence flag.
 */
package app.maps.delegate;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads and writes the values that binder proxies and stubs exchange.
 */
public final class ParcelHelper {
    private ParcelHelper() {
    }

    public static boolean readBoolean(Parcel parcel) {
        // Any nonzero int reads as true, not only the 1 that writeBoolean writes.
        return parcel.readInt() != 0;
    }

    public static void writeBoolean(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }

    // A null parcelable is written as a 0 flag alone.
    public static void writeParcelable(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }

    // Reads what writeParcelable wrote: a 0 flag gives null.
    public static <T extends Parcelable> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
        // The creator must match the type that writeParcelable wrote, because the object follows
        // the 1 flag directly.
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }

    public static void writeStrongInterface(Parcel parcel, IInterface value) {
        // A null interface is written as a null binder.
        parcel.writeStrongBinder(value == null ? null : value.asBinder());
    }
}
