package ipc;

import android.os.IInterface;

/**
 * A location listener that is handed across a binder.
 */
public interface LocationListenerInterface extends IInterface {
}
