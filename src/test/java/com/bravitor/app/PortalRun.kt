/*
 * Walks the app from its launcher intent to MainActivity the way a device would, and prints each
 * screen it passes. Each round of the loop idles the main looper for ChairmanActivity.DELAY_MS so
 * delayed hand-offs fire. It then builds whichever activity the previous one started, and a screen
 * that starts nothing ends the run with an error. Once MainActivity is up, it waits up to five
 * seconds for a dialog. It then prints the loaded page, the portal cookies, the last script, the
 * dialog title, the update check state and the toasts.
 */
package com.bravitor.app

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.provider.Settings
import android.webkit.CookieManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/**
 * The app started here as a device would start it (README: "Run the app"): the stand-in portal server up, the
 * launcher opened, and each screen followed to the portal, printing what it shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class PortalRun {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun run() {
        Devices.portal
        Devices.network(validated = true)
        // A fixed ANDROID_ID, so the device_id cookie printed below is the same on every run.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f3a9c2e7b1d4e60")
        var intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity::class.java)
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        show(activity)
        while (activity !is MainActivity) {
            ShadowLooper.idleMainLooper(ChairmanActivity.DELAY_MS, TimeUnit.MILLISECONDS)
            intent = shadowOf(app).nextStartedActivity ?: error("${activity.javaClass.simpleName} opened nothing")
            @Suppress("UNCHECKED_CAST")
            val next = Class.forName(intent.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(next, intent).setup().get()
            show(activity)
        }
        Devices.idleUntil(5) { ShadowAlertDialog.getLatestAlertDialog() != null }
        println("  page:    ${shadowOf(activity.webView).lastLoadedUrl}")
        println("  cookies: ${CookieManager.getInstance().getCookie("https://portal.example")}")
        println("  script:  ${shadowOf(activity.webView).lastEvaluatedJavascript}")
        println("  dialog:  ${(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?)?.let { shadowOf(it).title } ?: "none"}")
        println("  update check: ${activity.updateViewModel.updateResult.value}")
        println("  toasts:  ${ShadowToast.shownToastCount()} ${ShadowToast.getTextOfLatestToast() ?: ""}")
        // The shared server is stopped at the end of the run.
        Devices.portal.stop()
    }

    private fun show(activity: Activity) {
        println("screen: ${activity.javaClass.simpleName} (${activity.title})")
    }
}
