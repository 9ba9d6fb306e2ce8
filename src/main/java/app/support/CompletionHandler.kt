package app.support

import android.app.Activity
import android.content.SharedPreferences
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager

/** Kind 4, the review prompt: the review info launches the review flow, after which has_rated is set. */
class CompletionHandler(
    private val reviewManager: ReviewManager,
    private val activity: Activity,
    private val prefs: SharedPreferences,
    private val kind: Int
) : OnCompleteListener<ReviewInfo> {
    override fun onComplete(task: Task<ReviewInfo>) {
        if (!task.isSuccessful) return
        reviewManager.launchReviewFlow(activity, task.result).addOnCompleteListener {
            prefs.edit().putBoolean("has_rated", true).apply()
        }
    }
}
