/*
 * Declares a provider of an advertising ID string and a two-value readiness enum.
 */
package adid.api;

public interface AdIdSource {
    String getAdId();

    public enum ReadyState {
        NOT_READY,
        READY
    }
}
