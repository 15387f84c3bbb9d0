// Stand-in for the Google Mobile Ads internals (not served): hears that an ad overlay was created.
package adclient;

public interface OverlayCallbacks {
    void onOverlayCreated();
}
