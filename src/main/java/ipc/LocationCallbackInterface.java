package ipc;

import android.os.IInterface;

/**
 * A location callback that is handed across a binder.
 */
public interface LocationCallbackInterface extends IInterface {
}
