package app.random

import app.reflect.ThrowableMethods
import org.junit.Assert.*
import org.junit.Test
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class RandomTest {
    @Test
    fun providersGiveEachThreadItsOwnSource() {
        val provider = RandomProvider()
        val mine = provider.random
        assertSame(mine, provider.random)
        var theirs: Random? = null
        Thread { theirs = provider.random }.apply { start(); join() }
        assertNotSame(mine, theirs)
        // ThreadLocalRandom keeps its per-thread state in the calling thread.
        for (random in listOf(mine, ThreadLocalRandomProvider().random.also { assertTrue(it is ThreadLocalRandom) }))
            assertTrue((1..200).map { random.nextInt(6) }.all { it in 0..5 })
    }

    @Test
    fun addSuppressedIsFound() {
        val error = Exception("main")
        val cause = Exception("later")
        ThrowableMethods.addSuppressedMethod!!.invoke(error, cause)
        assertEquals(listOf(cause), error.suppressed.toList())
    }
}
