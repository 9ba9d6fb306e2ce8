// Stand-in for Retrofit's CompletableFuture call-adapter factory under another name: it is Retrofit's
// own, taken from a bare Retrofit (which lists it before its default factory where Java 8 APIs exist).
package app.http

import retrofit2.CallAdapter
import retrofit2.Retrofit

class FutureCallAdapterFactory private constructor() {
    companion object {
        /** Adapts calls returning CompletableFuture. */
        val INSTANCE: CallAdapter.Factory =
            Retrofit.Builder().baseUrl("https://api.example/").build().callAdapterFactories().first()
    }
}
