/*
 * Receives either a result of type T or the failure that stopped it.
 */
package app.util;

public interface ResultCallback<T> {
    void onSuccess(T data);

    void onError(Throwable info);
}
