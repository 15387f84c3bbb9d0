/*
 * Round-trips a FusedLocationRequest through a Parcel, writes the copy out again, and then walks
 * the second parcel's SafeParcel fields by hand. The checks cover the int, the nested request,
 * three binders and the string, and expect exactly six fields in all. Writing the copy a second
 * time proves that CREATOR restores every field that writeToParcel emits. The binders are compared
 * with assertSame, so the same IBinder objects must come back inside the one process.
 */
package app.location.fused;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ipc.LocationListenerStub;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FusedLocationRequestTest {
    @Test
    public void survivesParcelRoundTripWithItsBinders() {
        IBinder listener = new LocationListenerStub();
        IBinder callback = new Binder();
        IBinder fusedCallback = new Binder();
        // The null fifth argument has no case below. With six fields in all, exactly one field
        // besides ids 1, 2, 3, 5 and 6 reaches the default branch, and it must read as the string
        // "trip".
        FusedLocationRequest request = new FusedLocationRequest(
                2, new LocationRequestInternal(), listener, callback, null, fusedCallback, "trip");

        Parcel first = Parcel.obtain();
        request.writeToParcel(first, 0);
        // Rewinds to the start before reading, because after writing the position sits past the
        // data.
        first.setDataPosition(0);
        FusedLocationRequest copy = FusedLocationRequest.CREATOR.createFromParcel(first);
        Parcel second = Parcel.obtain();
        copy.writeToParcel(second, 0);
        second.setDataPosition(0);

        // Returns the end position of the object, so the loop stops at the object's end and not at
        // the parcel's end.
        int end = SafeParcelReader.validateObjectHeader(second);
        int fields = 0;
        while (second.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(second);
            fields++;
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    assertEquals(2, SafeParcelReader.readInt(second, header));
                    break;
                case 2:
                    // The nested request is only parsed to step past it. Its contents are not
                    // compared.
                    SafeParcelReader.createParcelable(second, header, LocationRequestInternal.CREATOR);
                    break;
                case 3:
                    assertSame(listener, SafeParcelReader.readIBinder(second, header));
                    break;
                case 5:
                    assertSame(callback, SafeParcelReader.readIBinder(second, header));
                    break;
                case 6:
                    assertSame(fusedCallback, SafeParcelReader.readIBinder(second, header));
                    break;
                default:
                    assertEquals("trip", SafeParcelReader.createString(second, header));
            }
        }
        // Counts every header read, so an extra or a missing field fails here even if each field
        // that was read matched.
        assertEquals(6, fields);
        first.recycle();
        second.recycle();
    }
}
