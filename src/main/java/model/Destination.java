/*
 * Read-only view of a metadata point, tagged with the target type it was listed under. Apart from
 * getType, every getter delegates to the wrapped point, and only getAlias adds a presence check of
 * its own.
 */
package model;

import java.util.List;

/**
 * A weather point of the loaded metadata: the point and the type it was served under.
 */
public class Destination {

    private final TargetType type;
    private final MetadataPoint point;

    public Destination(TargetType type, MetadataPoint point) {
        this.type = type;
        this.point = point;
    }

    public String getId() {
        return point.getId();
    }

    public String getName() {
        return point.getName();
    }

    public String getNativeName() {
        return point.getNativeName();
    }

    // Null when the point has no alias.
    public String getAlias() {
        // Checks hasAka first, so a missing alias reads as null rather than as whatever default
        // the point returns.
        return point.hasAka() ? point.getAka() : null;
    }

    public double getLatitude() {
        return point.getLatitude();
    }

    public double getLongitude() {
        return point.getLongitude();
    }

    public int getAltitude() {
        return point.getAltitude();
    }

    public TargetType getType() {
        return type;
    }

    public MetadataPoint.Category getCategory() {
        return point.getCategory();
    }

    public boolean hasPeakRank() {
        return point.hasPeakRank();
    }

    /**
     * Passes through without a check; call hasPeakRank first.
     */
    public MetadataPoint.PeakRank getPeakRank() {
        return point.getPeakRank();
    }

    public boolean hasTriPoint() {
        return point.hasTriPoint();
    }

    /**
     * Passes through without a check; call hasTriPoint first.
     */
    public MetadataPoint.TriPointClass getTriPointClass() {
        return point.getTriPoint();
    }

    public List<String> getLabels() {
        return point.getLabelsList();
    }

    public String getMainLabel() {
        return point.getMainLabel();
    }
}
