/*
 * Robolectric tests of where start-up leads. Online, SplashActivity starts ChairmanActivity, which
 * after its delay starts MainActivity showing the portal login page. Offline, MainActivity starts
 * NoInternetActivity and finishes itself.
 */
package com.bravitor.app

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    @Test
    fun launcherReachesThePortalLoginWhenOnline() {
        Devices.portal
        Devices.network(validated = true)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // nextStartedActivity takes the oldest started intent off the shadow application's queue,
        // so each call reads one launch in order.
        val chairman = app.nextStartedActivity
        assertEquals(ChairmanActivity::class.java.name, chairman.component!!.className)
        Robolectric.buildActivity(ChairmanActivity::class.java, chairman).setup()
        // Advancing the main looper by DELAY_MS runs the tasks posted within that delay; without
        // it, the next started activity would not be MainActivity.
        ShadowLooper.idleMainLooper(ChairmanActivity.DELAY_MS, java.util.concurrent.TimeUnit.MILLISECONDS)
        val main = app.nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        val activity = Robolectric.buildActivity(MainActivity::class.java, main).setup().get()
        assertEquals("https://portal.example/login.php", shadowOf(activity.webView).lastLoadedUrl)
    }

    @Test
    fun offlineStartHandsOverToNoInternet() {
        Devices.network(validated = false)
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent()).setup()
        assertEquals(NoInternetActivity::class.java.name, app.nextStartedActivity.component!!.className)
        // The offline path must close MainActivity rather than only open the new screen on top of
        // it.
        assertEquals(true, controller.get().isFinishing)
    }
}
