// Stand-in for Retrofit itself under another name: builds a real retrofit2.Retrofit from the pieces it is given.
package app.http

import java.util.concurrent.Executor
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.CallAdapter
import retrofit2.Converter
import retrofit2.Retrofit

class RestClient(
    client: OkHttpClient, baseUrl: HttpUrl, converters: List<Any>, adapters: List<CallAdapter.Factory>, executor: Executor
) {
    /** The real Retrofit that serves the calls. */
    val retrofit: Retrofit = Retrofit.Builder().client(client).baseUrl(baseUrl).callbackExecutor(executor).also { builder ->
        converters.forEach { builder.addConverterFactory(it as Converter.Factory) }
        adapters.forEach { builder.addCallAdapterFactory(it) }
    }.build()
}
