/*
 * Function object whose action code selects one of two callbacks on the main activity. Code 0
 * takes an ApiState from an update check: success and loading are ignored, an error is logged and
 * a MainRunnable with code 0 is posted to the UI thread, and any other state throws
 * NoWhenBranchMatchedException. Any other code takes a Location and sends its latitude and
 * longitude to the web view as a JSON object, or shows a toast when the location is null. Both
 * paths return Unit.
 */
package app.listener;

import android.location.Location;
import android.util.Log;

import com.bravitor.app.MainActivity;

import app.network.ErrorResult;
import app.network.Loading;
import app.network.SuccessResult;
import app.network.ApiState;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public final class MainResultHandler implements Function1 {
    public final int action;
    public final MainActivity activity;

    public MainResultHandler(MainActivity mainActivity, int action) {
        this.action = action;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            MainActivity mainActivity = this.activity;
            switch (action) {
                case 0:
                    ApiState result = (ApiState) obj;
                    if (result instanceof SuccessResult) {
                        // nothing to do
                    } else if (result instanceof Loading) {
                        // still loading: nothing to show yet
                    } else {
                        if (!(result instanceof ErrorResult)) {
                            throw new NoWhenBranchMatchedException();
                        }
                        Log.e("Update", "Update check failed: " + ((ErrorResult) result).message);
                        // The log call runs on the calling thread; only the runnable is moved to
                        // the UI thread.
                        mainActivity.runOnUiThread(new MainRunnable(0));
                    }
                    return Unit.INSTANCE;
                default:
                    Location location = (Location) obj;

                    if (location != null) {
                        JSONObject detail = new JSONObject();

                        // JSONObject.put throws the checked JSONException for NaN or infinite
                        // values, which the catch below passes on unchanged.
                        detail.put("lat", location.getLatitude());
                        detail.put("lng", location.getLongitude());

                        mainActivity.dispatchToWebView("onLocationReceived", detail);
                    } else {
                        mainActivity.showToast("Fetching fresh location...");
                    }
                    return Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            // rethrow never returns normally, so this throw only ends the branch.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions such as JSONException without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates with its own
        // type and is not wrapped.
        throw (T) thrown;
    }
}
