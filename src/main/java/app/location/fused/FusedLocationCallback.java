package app.location.fused;

import android.os.IInterface;

/**
 * The callback that a fused location request reports its result to, across a binder.
 */
public interface FusedLocationCallback extends IInterface {
}
