// Stand-ins for shrunk callback pieces (a2.*): a one-value callback (g), a plain callback (h_2) and a holder whose
// completer (a) completes a real androidx ResolvableFuture.
package a2

import androidx.concurrent.futures.ResolvableFuture

interface g {
    fun d(o: Any?)
}

fun interface h_2 {
    fun a()
}

class o_2 {
    @JvmField
    val a = Completer()

    class Completer {
        val future: ResolvableFuture<Any?> = ResolvableFuture.create()

        fun o(value: Any?) = future.set(value)
    }
}
