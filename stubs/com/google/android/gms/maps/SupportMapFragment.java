/*
 * Stand-in for the Google Maps SDK's SupportMapFragment (the SDK is not served; no map is drawn):
 * its view is a plain placeholder, and getMapAsync hands the fragment's GoogleMap to the callback
 * on the main thread.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View placeholder = new View(inflater.getContext());
        placeholder.setBackgroundColor(0xFFB8D8A8);
        return placeholder;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        // Answers on the next main-loop turn, view or not; the real fragment waits until its map
        // is ready.
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
