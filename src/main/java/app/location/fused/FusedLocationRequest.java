/*
 * A parcelable location request that travels across a binder boundary. It carries an inner
 * request, the result targets (a listener, a callback or a PendingIntent) and an optional callback
 * that receives the outcome. The constructor takes raw IBinders, as FusedLocationRequestCreator
 * delivers them when unparcelling, and wraps each one in its interface. writeToParcel turns them
 * back into binders under field ids 1 to 6 and 8, and the creator reads the same ids. Both factory
 * methods build version 2 requests with only a callback or only a listener set.
 */
package app.location.fused;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import ipc.LocationCallbackInterface;
import ipc.LocationCallbackStub;
import ipc.LocationListenerInterface;
import ipc.LocationListenerStub;

public final class FusedLocationRequest extends AbstractSafeParcelable {
    public static final Parcelable.Creator<FusedLocationRequest> CREATOR = new FusedLocationRequestCreator();
    private final LocationCallbackInterface callback;
    private final int versionCode;
    private final FusedLocationCallback fusedCallback;
    private final LocationRequestInternal locationRequest;
    private final LocationListenerInterface listener;
    private final PendingIntent pendingIntent;
    private final String tag;

    /**
     * Each null binder leaves its field null, so at most the targets that were supplied are
     * present.
     */
    FusedLocationRequest(int versionCode, LocationRequestInternal locationRequestInternal, IBinder listenerBinder, IBinder callbackBinder, PendingIntent pendingIntent, IBinder fusedCallbackBinder, String tag) {
        FusedLocationCallback fusedLocationCallbackProxy;
        this.versionCode = versionCode;
        this.locationRequest = locationRequestInternal;
        this.listener = listenerBinder == null ? null : LocationListenerStub.asInterface(listenerBinder);
        this.pendingIntent = pendingIntent;
        this.callback = callbackBinder == null ? null : LocationCallbackStub.asInterface(callbackBinder);
        if (fusedCallbackBinder == null) {
            fusedLocationCallbackProxy = null;
        } else {
            // queryLocalInterface returns the object itself when the binder lives in this process,
            // which avoids an extra proxy. Otherwise the remote binder is wrapped in
            // FusedLocationCallbackProxy.
            IInterface iInterface = fusedCallbackBinder.queryLocalInterface("com.google.android.gms.location.internal.IFusedLocationProviderCallback");
            fusedLocationCallbackProxy = iInterface instanceof FusedLocationCallback ? (FusedLocationCallback) iInterface : new FusedLocationCallbackProxy(fusedCallbackBinder);
        }
        this.fusedCallback = fusedLocationCallbackProxy;
        this.tag = tag;
    }

    public static FusedLocationRequest ofCallback(LocationCallbackInterface callback, FusedLocationCallback fusedLocationCallback) {
        // The arguments are cast to IBinder, so each object passed in must itself be a binder,
        // such as a stub subclass. Otherwise the cast throws a ClassCastException.
        return new FusedLocationRequest(2, null, null, (IBinder) callback, null, fusedLocationCallback == null ? null : (IBinder) fusedLocationCallback, null);
    }

    public static FusedLocationRequest ofListener(LocationListenerInterface listener, FusedLocationCallback fusedLocationCallback) {
        return new FusedLocationRequest(2, null, (IBinder) listener, null, null, fusedLocationCallback == null ? null : (IBinder) fusedLocationCallback, null);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The returned position marks the object header, and finishObjectHeader later fills in the
        // total length there. Every field must be written between the two calls.
        int headerPosition = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.versionCode);
        // Passing false for writeNull means a null value is left out of the parcel entirely. The
        // reader then keeps its default for that field.
        SafeParcelWriter.writeParcelable(parcel, 2, this.locationRequest, flags, false);
        LocationListenerInterface listener = this.listener;
        SafeParcelWriter.writeIBinder(parcel, 3, listener == null ? null : listener.asBinder(), false);
        SafeParcelWriter.writeParcelable(parcel, 4, this.pendingIntent, flags, false);
        LocationCallbackInterface callback = this.callback;
        SafeParcelWriter.writeIBinder(parcel, 5, callback == null ? null : callback.asBinder(), false);
        FusedLocationCallback fusedLocationCallback = this.fusedCallback;
        SafeParcelWriter.writeIBinder(parcel, 6, fusedLocationCallback != null ? fusedLocationCallback.asBinder() : null, false);
        SafeParcelWriter.writeString(parcel, 8, this.tag, false);
        SafeParcelWriter.finishObjectHeader(parcel, headerPosition);
    }
}
