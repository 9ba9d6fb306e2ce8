/*
 * Robolectric tests for the app's start-up path and for the update and review prompts on the
 * portal screen, run against the shared PortalServer from Devices. Each test drives the splash,
 * chairman and main activities through their lifecycles. It reads the outcome from shadows:
 * started intents, the latest AlertDialog, log lines and shared preferences. Most tests go through
 * main(), which opens MainActivity online with every permission and idles until the HTTP client
 * has no running calls and the update view model has moved past Loading. After each test, reset()
 * puts back the server fields and e_2.info that tests change, so the tests do not depend on their
 * order.
 */
package com.bravitor.app

import D2.a_2
import D2.e_2
import android.Manifest.permission.*
import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.view.View
import app.network.ApiState
import app.network.Loading
import app.network.SuccessResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit.HOURS
import java.util.concurrent.TimeUnit.MILLISECONDS

@RunWith(RobolectricTestRunner::class)
class AroundPortalTest {
    /**
     * A getter rather than a stored value, so each use reads the application Robolectric set up
     * for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Each read pops the next started intent off the shadow application's queue, so two reads in a
     * row see different intents; null means nothing more was started.
     */
    private val started: Intent? get() = shadowOf(app).nextStartedActivity
    /**
     * The preferences file whose install_time and has_rated keys the review prompt test reads and
     * rewrites.
     */
    private val prefs get() = app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    /**
     * The address the update dialog's positive button is expected to open; it is also put into one
     * server body in the version check test.
     */
    private val url = "https://portal.example/download/app.apk"

    @After
    fun reset() {
        // Puts back what the tests change: e_2.info and the server's version 1, no forced update,
        // no body override and HTTP 200.
        e_2.info = a_2(1, null)
        Devices.portal.apply { latestVersion = 1; forceUpdate = false; versionBody = null; versionStatus = 200 }
    }

    /** Opens the portal screen online, permissions granted, and waits until both update checks have answered. */
    private fun main(states: MutableList<ApiState> = mutableListOf()): MainActivity {
        // Touching the lazy property starts the shared server before the activity connects to it.
        Devices.portal
        Devices.network(true)
        shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO, MODIFY_AUDIO_SETTINGS, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, POST_NOTIFICATIONS)
        val c = Robolectric.buildActivity(MainActivity::class.java, Intent()).create()
        // The observer is attached after create but before start, so states records every value
        // from then on, including an answer that lands during creation.
        val a = c.get().apply { updateViewModel.updateResult.observeForever { states += it } }
        c.start().postCreate(null).resume().visible()
        // Waits for two conditions: no call still running on the activity's OkHttp dispatcher, and
        // a last state other than Loading.
        Devices.idleUntil { a.httpClient.dispatcher.runningCallsCount() == 0 && states.last() != Loading }
        // One more pass delivers anything the last callback posted, such as the update dialog.
        ShadowLooper.idleMainLooper()
        return a
    }

    /**
     * setup() runs the splash through create, start and resume, so its routing decision has been
     * made when this returns.
     */
    private fun splash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?
    private fun click(which: Int) = dialog()!!.getButton(which).performClick().also { ShadowLooper.idleMainLooper() }
    /**
     * Only the messages, in logging order, for one tag.
     */
    private fun logged(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }
    /**
     * Consumes the next started intent and checks that it views url.
     */
    private fun assertOpensUrl() = started!!.let { assertEquals(Intent.ACTION_VIEW to url, it.action to it.dataString) }

    @Test
    fun appStartMakesTheAlertChannel() {
        // No activity is started: the channel already exists once the application is created, with
        // the raw mu_danger sound, lights, vibration and high importance.
        val channel = app.getSystemService(NotificationManager::class.java).getNotificationChannel("campus_alerts")
        assertEquals("android.resource://com.bravitor.app/${R.raw.mu_danger}", channel.sound.toString())
        assertTrue(channel.shouldShowLights() && channel.shouldVibrate())
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.importance)
    }

    @Test
    fun splashMovesOnOrStartsTheUpdateFlowOnce() {
        // Neither value carries a PendingIntent, and both lead straight to ChairmanActivity with a
        // fade-in and a finishing splash.
        for (info in listOf(a_2(1, null), a_2(2, null))) {
            e_2.info = info
            val s = splash()
            assertEquals(ChairmanActivity::class.java.name, started!!.component!!.className)
            assertEquals(android.R.anim.fade_in, shadowOf(s).pendingTransitionEnterAnimationResourceId)
            assertTrue(s.isFinishing)
        }
        // With a PendingIntent present, the splash launches it as an intent sender for result with
        // request code 999 instead of moving on.
        e_2.info = a_2(2, PendingIntent.getActivity(app, 0, Intent("update"), PendingIntent.FLAG_IMMUTABLE))
        val s = splash()
        assertEquals(999, shadowOf(s).lastIntentSenderRequest.requestCode)
        // A second splash built with the same e_2.info starts no intent sender, so the flow is not
        // launched twice.
        assertNull(shadowOf(splash()).lastIntentSenderRequest)
        // The first read is the update intent itself; the second finds the queue empty, so neither
        // splash has started ChairmanActivity yet.
        assertEquals(listOf("update", null), listOf(started?.action, started))
        shadowOf(s).callOnActivityResult(999, Activity.RESULT_CANCELED, null) // the update flow comes back
        // Only the result for code 999, here a cancel, moves the first splash on to
        // ChairmanActivity and finishes it.
        assertEquals(ChairmanActivity::class.java.name to true, started!!.component!!.className to s.isFinishing)
    }

    @Test
    fun chairmanMovesOnAfterItsDelayOrAtOnceOnStop() {
        val waiting = Robolectric.buildActivity(ChairmanActivity::class.java).setup().get()
        // Half of DELAY_MS has passed, so nothing has started yet.
        ShadowLooper.idleMainLooper(ChairmanActivity.DELAY_MS / 2, MILLISECONDS)
        assertNull(started)
        // The second half reaches DELAY_MS, and the delayed hand-off starts MainActivity.
        ShadowLooper.idleMainLooper(ChairmanActivity.DELAY_MS / 2, MILLISECONDS)
        assertEquals(MainActivity::class.java.name, started!!.component!!.className)
        assertTrue(waiting.isFinishing)
        val stopped = Robolectric.buildActivity(ChairmanActivity::class.java).setup().get()
        stopped.findViewById<View>(R.id.btnStop).performClick()
        assertEquals(MainActivity::class.java.name, started!!.component!!.className)
        assertTrue(stopped.isFinishing)
        // After the stop button has handed off, a full delay starts nothing more, so the delayed
        // hand-off does not run a second time.
        ShadowLooper.idleMainLooper(ChairmanActivity.DELAY_MS, MILLISECONDS)
        assertNull(started)
        // A back press followed by destroy, before the delay runs out, leaves nothing started
        // either now or after a full delay.
        Robolectric.buildActivity(ChairmanActivity::class.java).setup().apply { get().onBackPressed() }.pause().stop().destroy()
        ShadowLooper.idleMainLooper(ChairmanActivity.DELAY_MS, MILLISECONDS)
        assertNull(started)
    }

    @Test
    fun newerVersionOffersTheUpdateOptionallyOrForced() {
        // Version 2 brings up the dialog, while versions 1 and 0 in the next test do not.
        Devices.portal.latestVersion = 2
        var a = main()
        assertEquals("Update Available", shadowOf(dialog()).title)
        click(BUTTON_NEGATIVE)
        // The negative button dismisses an optional dialog and leaves the activity running.
        assertFalse(dialog()!!.isShowing || a.isFinishing)
        // Each main() builds a fresh activity and dialog, and dialog() returns the newest one.
        a = main()
        click(BUTTON_POSITIVE)
        assertOpensUrl()
        // An optional update opens the download page without finishing the screen.
        assertFalse(a.isFinishing)
        Devices.portal.forceUpdate = true
        a = main()
        val d = dialog()!!
        // A forced update hides the negative button and ignores back presses and outside touches,
        // but an explicit cancel finishes the activity.
        assertEquals(View.GONE, d.getButton(BUTTON_NEGATIVE).visibility)
        d.onBackPressed()
        assertFalse(shadowOf(d).isCancelableOnTouchOutside)
        assertTrue(d.isShowing)
        assertFalse(a.isFinishing)
        d.cancel()
        ShadowLooper.idleMainLooper()
        assertTrue(a.isFinishing)
        a = main()
        click(BUTTON_POSITIVE)
        assertOpensUrl()
        // Under a forced update, accepting also finishes the screen after it opens the URL.
        assertTrue(a.isFinishing)
    }

    @Test
    fun versionCheckShowsNothingUnlessNewerAndLogsBadAnswers() {
        // An equal version and an older one both show no dialog.
        for (v in listOf(1, 0)) {
            Devices.portal.latestVersion = v
            main()
            assertNull(dialog())
        }
        // A truncated body and this well-formed one are both logged under UpdateCheck as a parse
        // error, and neither shows a dialog.
        for (body in listOf("{\"version_code\": 2, oops", "{\"version_code\": 2, \"update_url\": \"$url\"}")) {
            Devices.portal.versionBody = body
            // Cleared so that only this round's log lines are compared.
            ShadowLog.clear()
            main()
            assertNull(dialog())
            assertEquals(listOf("Error parsing update JSON"), logged("UpdateCheck"))
        }
    }

    @Test
    fun updateCheckStatesReachMainActivitysObserver() {
        val states = mutableListOf<ApiState>()
        main(states)
        // An answer that comes while MainActivity is still being created leaves only itself to see.
        assertTrue(states.dropLast(1).all { it == Loading })
        // The server's default answer reaches the observer as a SuccessResult with version_code 1.
        assertEquals(1, (states.last() as SuccessResult).data["version_code"].asInt)
        // Each failure and the prefix it logs: HTTP 503 with its reason phrase, a JSON array where
        // an object is expected, and a truncated object. In every case the activity keeps running.
        for ((body, status, message) in listOf(
            Triple("down", 503, "API call failed: Service Unavailable"),
            Triple("[1]", 200, "Unknown error: "),
            Triple("{\"version_code\": 2", 200, "Network error: "))) {
            Devices.portal.versionBody = body
            Devices.portal.versionStatus = status
            ShadowLog.clear()
            assertFalse(main().isFinishing)
            // single() also shows that each failure is logged exactly once under the Update tag.
            assertTrue(logged("Update").single().startsWith("Update check failed: $message"))
        }
    }

    @Test
    fun unreachableServerIsLoggedByBothChecks() {
        // The server is started again in finally, so a failed assertion cannot leave the JVM-wide
        // instance down for later tests.
        Devices.portal.stop()
        try {
            main()
        } finally {
            Devices.portal.start()
        }
        // The refused connection is reported by both checks, each under its own tag.
        assertEquals(listOf("Failed to check update"), logged("UpdateCheck"))
        assertTrue(logged("Update").single().startsWith("Update check failed: Network error: Failed to connect"))
    }

    @Test
    fun reviewPromptComesThreeDaysAfterInstallUntilRated() {
        main()
        // The first open records install_time and leaves has_rated false.
        val installed = prefs.getLong("install_time", 0L)
        assertTrue(installed > 0 && !prefs.getBoolean("has_rated", false))
        // Moving install_time back 71 hours stays under 3 × 24 = 72 hours, while 72 hours reaches
        // it, so only the second open marks the app as rated.
        for ((hours, rated) in listOf(71L to false, 72L to true)) {
            // commit() writes synchronously, so the next main() reads the new install time.
            prefs.edit().putLong("install_time", System.currentTimeMillis() - HOURS.toMillis(hours)).commit()
            main()
            assertEquals(rated, prefs.getBoolean("has_rated", false))
        }
    }
}
