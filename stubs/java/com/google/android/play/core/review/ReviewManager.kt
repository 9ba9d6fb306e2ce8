// Stand-in for Play In-App Review (not served; no Play Store here): the review flow is asked for and
// launched without a store dialog, each step a completed Task.
package com.google.android.play.core.review

import android.app.Activity
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object ReviewManagerFactory {
    @JvmStatic
    fun create(context: Context) = ReviewManager(context.packageName)
}

class ReviewManager(private val packageName: String) {
    fun requestReviewFlow(): Task<ReviewInfo> = Tasks.forResult(ReviewInfo(packageName))

    fun launchReviewFlow(activity: Activity, info: ReviewInfo): Task<Void> = Tasks.forResult(null)
}

/** What a review flow is for: the app's package. */
class ReviewInfo(val packageName: String)
