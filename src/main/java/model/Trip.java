/*
 * Holds a trip's stored id, name, local-midnight start date and an ordered list of checkpoints. It
 * turns each checkpoint's day and hour into an absolute time by calendar arithmetic on the start
 * date. Those times drive the trip's status (upcoming, ongoing or outdated), the order set by
 * update, and the Tally built for a forecast request. The trip travels as a Parcel holding id,
 * name and date, then the checkpoint list.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import weather.Tally;

/**
 * A named trip starting on a date (local midnight, in milliseconds) with its checkpoints in
 * itinerary order. An id of -1 marks a trip that is not stored yet.
 */
public class Trip implements Parcelable {

    public static final Creator<Trip> CREATOR = new Creator<Trip>() {
        @Override
        public Trip createFromParcel(Parcel in) {
            Trip trip = new Trip(in.readLong(), in.readString(), in.readLong());
            // The final list is filled in place after the constructor has read the three scalar
            // fields, matching the order of writeToParcel.
            in.readTypedList(trip.checkpoints, Checkpoint.CREATOR);
            return trip;
        }

        @Override
        public Trip[] newArray(int size) {
            return new Trip[size];
        }
    };

    private long id;
    private String name;
    private long date;
    private final List<Checkpoint> checkpoints = new ArrayList<>();

    public Trip(long id, String name, long date) {
        this.id = id;
        this.name = name;
        this.date = date;
    }

    // month is 1-based.
    public Trip(String name, int year, int month, int day) {
        this(-1L, name, 0L);
        Calendar calendar = Calendar.getInstance();
        // getInstance starts at the current time, so clear() resets hour, minute, second and
        // millisecond, leaving local midnight of the chosen day.
        calendar.clear();
        // Calendar months are 0-based, so month 1 maps to Calendar.JANUARY, which is 0.
        calendar.set(year, month - 1, day);
        this.date = calendar.getTimeInMillis();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public long getDate() {
        return date;
    }

    public List<Checkpoint> getCheckpoints() {
        return checkpoints;
    }

    public Checkpoint getCheckpoint(int index) {
        return checkpoints.get(index);
    }

    public Checkpoint getLastCheckpoint() {
        // Returns null on an empty list instead of throwing.
        return checkpoints.isEmpty() ? null : checkpoints.get(checkpoints.size() - 1);
    }

    public long getCheckpointTime(int index) {
        return getCheckpointTime(checkpoints.get(index));
    }

    // Milliseconds: the start date moved on by day - 1 days, at the checkpoint's hour.
    public long getCheckpointTime(Checkpoint checkpoint) {
        return dayTime(checkpoint.getDay() - 1, checkpoint.getHour());
    }

    /**
     * Works in the default time zone. Adding days through the calendar keeps the wall-clock hour
     * across a daylight-saving change, where adding 24 h of milliseconds would not. For example,
     * day 3 at hour 7 gives the start date plus 2 days, at 07:00.
     */
    private long dayTime(int days, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        calendar.add(Calendar.DAY_OF_YEAR, days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        return calendar.getTimeInMillis();
    }

    // The last day that holds a checkpoint; 0 without checkpoints.
    public int getDays() {
        int days = 0;
        for (Checkpoint checkpoint : checkpoints) {
            days = Math.max(days, checkpoint.getDay());
        }
        return days;
    }

    // Started, and its last day not over.
    public boolean isOngoing() {
        return !isUpcoming() && !isOutdated();
    }

    public boolean isOutdated() {
        // The trip is over at the midnight after its last checkpoint day: with checkpoints up to
        // day 3, dayTime(3, 0) is the start of the fourth day. With no checkpoints, getDays is 0
        // and this is the start date itself, so such a trip is outdated as soon as it starts and
        // is never ongoing.
        return System.currentTimeMillis() >= dayTime(getDays(), 0);
    }

    public boolean isUpcoming() {
        return System.currentTimeMillis() < date;
    }

    /**
     * The itinerary for a forecast request: from the first checkpoint's time (seconds), each point
     * with the hours until the next checkpoint; the last one counts 0.
     */
    public Tally getTally() {
        // Without checkpoints, the tally starts at the trip date; both cases convert milliseconds
        // to seconds.
        Tally tally = new Tally(checkpoints.isEmpty() ? date / 1000 : getCheckpointTime(0) / 1000);
        for (int i = 0; i < checkpoints.size(); i++) {
            // Long division truncates the gap to whole hours, so day 1 at 8 followed by day 2 at 6
            // gives 22. A negative gap, from checkpoints out of time order, is clamped to 0 below.
            long hours = i + 1 < checkpoints.size()
                    ? (getCheckpointTime(i + 1) - getCheckpointTime(i)) / DateUtils.HOUR_IN_MILLIS : 0;
            tally.add(checkpoints.get(i).getPointId(), Math.max(hours, 0));
        }
        return tally;
    }

    // Puts the checkpoints in time order after an edit.
    public void update() {
        // Collections.sort is stable, so checkpoints with the same time keep their relative order.
        Collections.sort(checkpoints, Comparator.comparingLong(this::getCheckpointTime));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeLong(date);
        dest.writeTypedList(checkpoints);
    }
}
