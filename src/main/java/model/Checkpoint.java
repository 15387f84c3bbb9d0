/*
 * Mutable record of one trip stop: a point id, a 1-based day and an hour of that day, which can be
 * sent in a Parcel. writeToParcel and CREATOR must keep the same field order, string then day then
 * hour, or a read will mix the fields up.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A stop of a trip: a weather point, on a day of the trip (1 is the first) at an hour of that day.
 */
public class Checkpoint implements Parcelable {

    public static final Creator<Checkpoint> CREATOR = new Creator<Checkpoint>() {
        @Override
        public Checkpoint createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so this reads pointId, then day, then hour,
            // the same order writeToParcel writes them.
            return new Checkpoint(in.readString(), in.readInt(), in.readInt());
        }

        @Override
        public Checkpoint[] newArray(int size) {
            return new Checkpoint[size];
        }
    };

    private String pointId;
    private int day;
    private int hour;

    public Checkpoint(String pointId, int day, int hour) {
        this.pointId = pointId;
        this.day = day;
        this.hour = hour;
    }

    public String getPointId() {
        return pointId;
    }

    public void setPointId(String pointId) {
        this.pointId = pointId;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    @Override
    public int describeContents() {
        // No file descriptors are flattened, so the content mask is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pointId);
        dest.writeInt(day);
        dest.writeInt(hour);
    }
}
