/*
 * Base for the weather screens' fragments. Each lifecycle callback is logged under the concrete
 * subclass's simple name. On attach it obtains a LocalBroadcastManager and a WidgetHelper for the
 * context. Subclasses use the broadcast wrappers, getHelper and showSnackbar, which all depend on
 * that attach step.
 */
package app.weather;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;

import app.util.WidgetHelper;

public abstract class BaseFragment extends Fragment {

    /**
     * Local broadcasts reach only receivers registered in this process through the same manager.
     */
    private LocalBroadcastManager broadcastHelper;

    /**
     * Shared with subclasses through getHelper, for example to build DayFormatter instances.
     */
    private WidgetHelper helper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getClass() gives the runtime subclass, so each fragment's log lines carry its own tag.
        Log.d(getClass().getSimpleName(), "Creating");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(getClass().getSimpleName(), "Destroying");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(getClass().getSimpleName(), "Detaching");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(getClass().getSimpleName(), "Pausing");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(getClass().getSimpleName(), "Resuming");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(getClass().getSimpleName(), "Starting");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(getClass().getSimpleName(), "Stopping");
    }

    /**
     * Returns null while no activity is attached, so callers must check. android.R.id.content is
     * the frame that holds the activity's layout.
     */
    protected View getContentView() {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        return activity.findViewById(android.R.id.content);
    }

    protected WidgetHelper getHelper() {
        return helper;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        broadcastHelper.registerReceiver(receiver, filter);
    }

    public boolean sendBroadcast(Intent intent) {
        return broadcastHelper.sendBroadcast(intent);
    }

    /**
     * A Snackbar needs an anchor view. With no activity, the message is silently dropped and
     * nothing is thrown.
     */
    protected void showSnackbar(CharSequence text, int duration) {
        View contentView = getContentView();
        if (contentView == null) {
            return;
        }
        Snackbar.make(contentView, text, duration).show();
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        broadcastHelper.unregisterReceiver(receiver);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(getClass().getSimpleName(), "Attaching");
        // Both helpers are first set here. getHelper, registerReceiver, sendBroadcast and
        // unregisterReceiver need the fragment to have been attached at least once.
        broadcastHelper = LocalBroadcastManager.getInstance(context);
        // A new WidgetHelper is created on every attach and replaces the one from any earlier
        // attach.
        helper = new WidgetHelper(context);
    }
}
