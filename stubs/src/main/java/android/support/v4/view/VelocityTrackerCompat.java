// Stand-in for android.support.v4.view.VelocityTrackerCompat of the old Android support library (not
// served), which slidinguppanel 3.4.0 calls. It is a stand-in handing on to android.view.VelocityTracker;
// only the members slidinguppanel calls are here.
package android.support.v4.view;

import android.view.VelocityTracker;

public final class VelocityTrackerCompat {

    private VelocityTrackerCompat() {
    }

    public static float getXVelocity(VelocityTracker tracker, int pointerId) {
        return tracker.getXVelocity(pointerId);
    }

    public static float getYVelocity(VelocityTracker tracker, int pointerId) {
        return tracker.getYVelocity(pointerId);
    }
}
