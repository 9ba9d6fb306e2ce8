/*
 * Click handler for the attendance screen whose action code chooses the effect. Code 0 closes the
 * activity. Any other code takes a photo through the activity's imageCapture and delivers the
 * result on the main thread executor to a ResponseCallback built with code 1.
 */
package app.listener;

import android.util.Log;
import android.view.View;

import com.bravitor.app.AttendanceActivity;

import java.util.concurrent.Executor;

import camera.ImageCapturer;
import androidx.core.content.ContextCompat;

public final class AttendanceClickListener implements View.OnClickListener {
    public final int action;
    public final AttendanceActivity activity;

    public AttendanceClickListener(AttendanceActivity attendanceActivity, int action) {
        this.action = action;
        this.activity = attendanceActivity;
    }

    @Override
    public final void onClick(View view) {
        AttendanceActivity attendanceActivity = this.activity;
        switch (action) {
            case 0:
                attendanceActivity.finish();
                return;
            default:
                Log.d("Attendance", "takePhoto() called");

                ImageCapturer imageCapture = attendanceActivity.imageCapture;
                // If the camera is not set up yet, the click only logs an error and does nothing
                // else.
                if (imageCapture == null) {
                    Log.e("Attendance", "imageCapture is null");
                    return;
                }
                Executor executor = ContextCompat.getMainExecutor(attendanceActivity);
                imageCapture.takePicture(executor, new ResponseCallback(attendanceActivity, 1));
                return;
        }
    }
}
