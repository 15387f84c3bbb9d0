/*
 * Wind speed unit choices, stored in preferences by enum name.
 */
package app.settings;

public enum WindSpeedUnit {
    BEAUFORT,
    MPS
}
