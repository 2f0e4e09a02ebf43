package com.garveno.client;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import server.PhotoServer;

/**
 * The app's start: starts the server stand-in, runs the launcher under Robolectric (the host here) against it and
 * prints what is on the screen. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        server();
        locate(40.7128, -74.006);
        Activity activity = Robolectric.buildActivity(GarvenoMainActivity.class).setup().get();
        settle();
        System.out.println(screen(activity));
    }

    /**
     * Starts the server stand-in and points the app at it; call before anything touches ApiClient. The JVM plays the
     * device's VM too, so that Retrofit and OkHttp take their Android platform and, as on a phone, hand each
     * callback to the main looper (on a plain JVM they run it on the call's thread).
     */
    static PhotoServer server() throws IOException {
        System.setProperty("java.vm.name", "Dalvik");
        PhotoServer server = PhotoServer.start();
        System.setProperty("garveno.api.url", server.url());
        return server;
    }

    /** Plays the device: grants the location permission and puts a last known location on the LocationManager. */
    static void locate(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Lets the main looper and the background threads finish: idles the looper until for a second no call has been in
     * flight and no callback queued on the main looper (a callback may start the next call, such as a retry), up to
     * 30 s.
     */
    static void settle() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        for (int quiet = 0; quiet < 20 && System.currentTimeMillis() < deadline; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            quiet = calling() || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether an OkHttp call or an upload runs: their pool threads wait only while they have no work. */
    private static boolean calling() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            Thread.State state = thread.getState();
            if ((thread.getName().startsWith("OkHttp") || thread.getName().equals("TaskExecutor"))
                    && state != Thread.State.WAITING && state != Thread.State.TIMED_WAITING) {
                return true;
            }
        }
        return false;
    }

    /** The row at a position of a list, scrolled to and bound. */
    static View row(RecyclerView list, int position) throws InterruptedException {
        for (int i = 0; i < 5 && list.findViewHolderForAdapterPosition(position) == null; i++) {
            list.scrollToPosition(position);
            settle();
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The visible views of an activity, one a line, with their ids and texts. */
    static String screen(Activity activity) {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + " ==\n");
        dump(activity.getWindow().getDecorView(), 0, out);
        return out.toString();
    }

    private static void dump(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                id = " #" + view.getId();
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            out.append(new String(new char[depth]).replace('\0', ' '))
                    .append(view.getClass().getSimpleName()).append(id).append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), depth + 1, out);
            }
        }
    }
}
