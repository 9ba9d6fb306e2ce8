// Stand-in for Retrofit's default call-adapter factory under another name: it is Retrofit's own
// default factory, made for [executor] by a bare Retrofit.
package app.http

import java.util.concurrent.Executor
import retrofit2.CallAdapter
import retrofit2.Retrofit

/** Adapts plain calls, delivering their callbacks on [executor]. */
fun ExecutorCallAdapterFactory(executor: Executor): CallAdapter.Factory =
    Retrofit.Builder().baseUrl("https://api.example/").callbackExecutor(executor).build().callAdapterFactories().last()
