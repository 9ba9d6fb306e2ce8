/*
 * Runnable whose action code chooses a step of the attendance location check. Code 0 compares the
 * last known position with the school's coordinates and reports whether it lies within
 * allowedRadius. Code 1 confirms a school zone update with a toast and starts location updates.
 * Any other code shows a network error toast.
 */
package app.listener;

import android.location.Location;
import android.widget.Toast;

import com.bravitor.app.AttendanceActivity;

public final class SchoolZoneTask implements Runnable {

    public final int action;
    public final AttendanceActivity activity;

    public SchoolZoneTask(AttendanceActivity attendanceActivity, int action) {
        this.action = action;
        this.activity = attendanceActivity;
    }

    @Override
    public final void run() {
        AttendanceActivity attendanceActivity = this.activity;
        switch (action) {
            case 0:
                // distanceBetween writes the distance in meters into the first element, so one
                // slot is enough.
                float[] out = new float[1];
                Number latitude = attendanceActivity.lastLatitude;
                if (latitude != null) {
                    Number longitude = attendanceActivity.lastLongitude;
                    // When the latitude is known but the longitude is null, no status is reported
                    // at all.
                    if (longitude != null) {
                        Location.distanceBetween(latitude.doubleValue(),
                                longitude.doubleValue(),
                                attendanceActivity.schoolLatitude, attendanceActivity.schoolLongitude,
                                out);
                        float distanceInMeters = out[0];
                        // For example, 120 m with a radius of 150 gives true, exactly 150 m also
                        // gives true, and 151 m gives false.
                        attendanceActivity.updateStatus(distanceInMeters <= attendanceActivity.allowedRadius);
                    }
                } else {
                    // With no latitude yet, the position is reported as outside the zone.
                    attendanceActivity.updateStatus(false);
                }
                return;
            case 1:
                Toast.makeText(attendanceActivity, "School Zone Updated", Toast.LENGTH_SHORT).show();

                attendanceActivity.startLocationUpdates();
                return;
            default:
                Toast.makeText(attendanceActivity, "Network Error", Toast.LENGTH_LONG).show();
                return;
        }
    }
}
