package app.dispatch

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore
import app.network.ApiClient
import app.network.UpdateViewModel
import com.google.gson.internal.LinkedTreeMap
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import versions.VersionSource
import viewmodels.DefaultViewModel
import W1.x0_2.*
import W1.A0_2.*
import java.util.ArrayDeque
import java.util.concurrent.ConcurrentHashMap

@RunWith(RobolectricTestRunner::class)
class DispatchTest {
    class Made
    class Boom { init { throw IllegalStateException("boom") } }
    abstract class Abstract
    class Hidden private constructor()

    private fun fail(block: () -> Any?) = runCatching(block).exceptionOrNull()!!

    @Test
    fun sourceMapWritesOneCodePerKeyAndSettingsParseFromOneChar() {
        val map = MultiDispatch(3)
        assertEquals("10000", map.toString())
        listOf(AD_STORAGE to -30, ANALYTICS_STORAGE to -20, AD_USER_DATA to -10, AD_PERSONALIZATION to 30).forEach { map.putSourceCode(it.first, it.second) }
        assertEquals("14123", map.toString())
        map.putSourceCode(AD_STORAGE, 0)
        map.putSourceCode(AD_USER_DATA, 5)
        map.putSource(AD_PERSONALIZATION, W1.g.MANIFEST)
        assertEquals("11102", map.toString())
        assertEquals(listOf(GRANTED, DENIED, UNINITIALIZED, UNINITIALIZED, UNINITIALIZED),
            listOf("1", "0", null, "", "10").map { MultiDispatch.fromString(it).target })
    }

    @Test
    fun noArgFactoryMakesOrReportsTheConstructorsOwnFault() {
        fun n(c: Class<*>) = MultiDispatch(0, c.getDeclaredConstructor()).n()
        assertTrue(n(Made::class.java) is Made)
        val boom = fail { n(Boom::class.java) }
        assertTrue(boom.message!!.matches(Regex("Failed to invoke .*Boom\\(\\) with no args")))
        assertEquals("boom", (boom.cause as IllegalStateException).message)
        assertTrue(fail { n(Abstract::class.java) }.cause is InstantiationException)
        assertTrue(fail { n(Hidden::class.java) } is AssertionError)
    }

    @Test
    fun dispatcherRules() {
        assertTrue(MultiDispatcher(12).newInstance() is ConcurrentHashMap<*, *>)
        assertTrue(MultiDispatcher(13).newInstance() is LinkedTreeMap<*, *>)
        assertTrue(MultiDispatcher.dequeFactory.newInstance() is ArrayDeque<*>)
        fun resolve(local: Int, remote: Int) = MultiDispatcher(0).resolveVersion(RuntimeEnvironment.getApplication(), "m", object : VersionSource {
            override fun localVersion(c: Context, p: String) = local
            override fun remoteVersion(c: Context, p: String, f: Boolean) = remote
        }).run { listOf(localVersion, remoteVersion, selection) }
        assertEquals(listOf(listOf(0, 0, 0), listOf(3, 5, 1), listOf(5, 5, -1), listOf(7, 0, -1)),
            listOf(resolve(0, 0), resolve(3, 5), resolve(5, 5), resolve(7, 0)))
        assertSame(this, MultiDispatcher(0).apply(this))
        var other = true
        Thread { other = MultiDispatcher.isMainThread() }.apply { start(); join() }
        assertEquals(listOf(true, false), listOf(MultiDispatcher.isMainThread(), other))
    }

    @Test
    fun viewModelFactoriesMakeTheirModelsAndRefuseOthers() {
        val factory = MultiDispatch(22, MultiDispatch(ApiClient.api))
        assertTrue(factory.create(ViewModel::class.java) is UpdateViewModel)
        val provider = MultiDispatch(ViewModelStore(), factory)
        assertSame(provider[UpdateViewModel::class.java], provider[UpdateViewModel::class.java])
        for (refused in listOf({ factory.create(DefaultViewModel::class.java) }, { provider[DefaultViewModel::class.java] }))
            assertEquals("Unknown ViewModel class", fail(refused).message)
        assertTrue(MultiDispatcher(0).create(ViewModel::class.java) is DefaultViewModel)
    }
}
