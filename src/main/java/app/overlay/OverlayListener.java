/*
 * Callbacks for the stages of an ad overlay, plus a numeric status.
 */
package app.overlay;

/**
 * Hears the lifecycle of an ad overlay that AdOverlayDelegate relays.
 */
public interface OverlayListener {
    void onOpened();

    void onResumed();

    void onPaused();

    void onBackPressed();

    /**
     * Status 4 means the overlay has closed.
     */
    void onStatus(int status);
}
