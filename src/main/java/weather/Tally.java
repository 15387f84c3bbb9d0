/*
 * Collects named counts in insertion order for one time value, which WeatherService reads directly
 * to build forecast query parameters.
 */
package weather;

import java.util.ArrayList;
import java.util.List;

public class Tally {

    List<Entry> entries = new ArrayList<>();
    long time;

    public Tally(long time){
        this.time = time;
    }

    private Entry lastEntry(){
        if(entries.isEmpty()){
            return null;
        }
        return entries.get(entries.size()-1);
    }

    // Consecutive additions for the same name are merged into one entry.
    public Tally add(String location, long count){
        Entry lastEntry = lastEntry();
        // Only the last entry is compared, so adding a=1, b=2, a=3 keeps three entries [a=1, b=2,
        // a=3], while a=1, a=3 gives [a=4].
        if(lastEntry == null || !location.equals(lastEntry.name)){
            entries.add(new Entry(location, count));
        } else {
            lastEntry.count += count;
        }
        return this;
    }

    class Entry{
        String name;
        long count;

        public Entry(String name, long count){
            this.name = name;
            this.count = count;
        }

        @Override
        public String toString(){
            return name+"="+count;
        }
    }
}
