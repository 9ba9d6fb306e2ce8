// Stand-in for CameraX's capture callback holder (not served here): the app's callback and the executor it runs on.
package capture;

import app.listener.ResponseCallback;
import java.util.concurrent.Executor;

public final class CaptureCallbacks {
    public final Executor executor;
    public final ResponseCallback callback;

    public CaptureCallbacks(Executor executor, ResponseCallback callback) {
        this.executor = executor;
        this.callback = callback;
    }
}
