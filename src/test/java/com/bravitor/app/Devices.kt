package com.bravitor.app

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import portal.PortalServer
import java.util.concurrent.TimeUnit

/** What a device gives the app here: the stand-in portal server and a network that is or is not validated. */
object Devices {
    /** One server for the whole JVM (port 443). */
    val portal: PortalServer by lazy { PortalServer().apply { start() } }

    fun network(validated: Boolean) {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        if (validated) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    /** Runs the main looper until [done] holds, letting OkHttp's threads answer in between. */
    fun idleUntil(seconds: Long = 10, done: () -> Boolean) {
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds)
        while (true) {
            ShadowLooper.idleMainLooper()
            if (done() || System.nanoTime() > end) return
            Thread.sleep(20)
        }
    }
}
