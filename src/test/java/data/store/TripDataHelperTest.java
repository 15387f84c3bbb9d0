/*
 * Exercises TripDataHelper against a Robolectric database: a trip is written with insertTrip, read
 * back with getTrip, carried through a Parcel, given a cached forecast and then edited. Edits go
 * through Trip.update before updateTrip, which reorders checkpoints and clears the stored
 * forecast. A second test inserts trips relative to today and checks which one getCurrentTrip
 * picks.
 */
package data.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.List;

import model.CachedForecast;
import model.Checkpoint;
import model.ForecastResponse;
import model.ForecastSeries;
import model.Trip;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TripDataHelperTest {
    private final TripDataHelper helper = new TripDataHelper(RuntimeEnvironment.getApplication());

    @Test
    public void keepsCheckpointsInListOrderAndTheForecastUntilAnEdit() {
        // Months count from 1 here, as insert passes Calendar.MONTH plus one.
        Trip trip = new Trip("Hike", 2030, 5, 1);
        trip.getCheckpoints().add(new Checkpoint("D027", 2, 8));
        trip.getCheckpoints().add(new Checkpoint("D029", 1, 12));
        trip.getCheckpoints().add(new Checkpoint(null, 1, 9));
        helper.insertTrip(trip);

        Trip stored = helper.getTrip(trip.getId());
        assertEquals("Hike", stored.getName());
        assertEquals(trip.getDate(), stored.getDate());
        // A checkpoint without a point is not kept.
        assertCheckpoints(stored.getCheckpoints(), "D027", 2, 8, "D029", 1, 12);
        assertEquals(1, helper.countTrips());

        // Trips travel in intents as parcels.
        Parcel parcel = Parcel.obtain();
        stored.writeToParcel(parcel, 0);
        // Rewinds to the start so createFromParcel reads what writeToParcel wrote; without it
        // reading would begin past the data.
        parcel.setDataPosition(0);
        Trip copy = Trip.CREATOR.createFromParcel(parcel);
        assertEquals(stored.getId(), copy.getId());
        assertCheckpoints(copy.getCheckpoints(), "D027", 2, 8, "D029", 1, 12);

        ForecastResponse response = ForecastResponse.newBuilder()
                .addSeries(ForecastSeries.newBuilder().setPointId("D029")).build();
        helper.updateForecast(stored, new CachedForecast(1234L, response));
        CachedForecast cached = helper.getCachedForecast(stored);
        assertEquals(1234L, cached.getTime());
        assertEquals(response, cached.getResponse());

        // An edit puts the checkpoints in time order and drops the forecast.
        stored.update();
        helper.updateTrip(stored);
        assertNull(helper.getCachedForecast(stored));
        // D029 on day 1 now comes before D027 on day 2, although it was added second.
        assertCheckpoints(helper.getTrip(trip.getId()).getCheckpoints(), "D029", 1, 12, "D027", 2, 8);
    }

    @Test
    public void currentTripIsTheOngoingOneElseTheNextUpcoming() {
        // Ten days ago for one day, so already over.
        insert(-10, 1);
        // Began yesterday and lasts three days, so it covers today.
        Trip ongoing = insert(-1, 3);
        // Inserted before the trip two days out, so picking the latter shows the choice follows
        // the date, not insertion order.
        insert(5, 1);
        Trip soon = insert(2, 1);
        assertEquals(ongoing.getId(), helper.getCurrentTrip().getId());

        helper.deleteTrip(ongoing);
        assertEquals(soon.getId(), helper.getCurrentTrip().getId());
    }

    // A trip starting the given number of days from today, lasting the given days.
    private Trip insert(int fromToday, int days) {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_YEAR, fromToday);
        Trip trip = new Trip("Trip", start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1,
                start.get(Calendar.DAY_OF_MONTH));
        // The only checkpoint falls on day number days, which sets how long the trip lasts.
        trip.getCheckpoints().add(new Checkpoint("D026", days, 8));
        helper.insertTrip(trip);
        return trip;
    }

    /**
     * Expected values come as triples of point id, day and hour, one triple per checkpoint in
     * order.
     */
    private static void assertCheckpoints(List<Checkpoint> checkpoints, Object... expected) {
        // Comparing the count first makes extra or dropped checkpoints fail, not only mismatched
        // ones.
        assertEquals(expected.length / 3, checkpoints.size());
        for (int i = 0; i < checkpoints.size(); i++) {
            assertEquals(expected[3 * i], checkpoints.get(i).getPointId());
            assertEquals(expected[3 * i + 1], checkpoints.get(i).getDay());
            assertEquals(expected[3 * i + 2], checkpoints.get(i).getHour());
        }
    }
}
