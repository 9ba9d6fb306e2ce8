/*
 * Builds one HTTP stack when the object is first initialized and exposes it as a dynamic-proxy
 * implementation of ApiService. The init block sets up an OkHttp client with full logging and
 * 30-second timeouts, puts converter and call-adapter factories in a fixed order, and wraps them
 * in a RestClient. Extra factories are added only when the runtime platform supports them. It then
 * checks that ApiService and every interface it extends declare no type parameters; any failed
 * check throws inside the initializer, so the error shows up on first access to the object.
 */
package app.network

import app.http.BuiltInConverterFactory
import app.http.ExecutorCallAdapterFactory
import app.http.FutureCallAdapterFactory
import app.http.OptionalConverterFactory
import app.http.RestClient
import app.http.RuntimePlatform
import app.http.ServiceInvocationHandler
import com.google.gson.Gson

import java.lang.reflect.Proxy
import java.util.ArrayDeque
import java.util.Arrays
import java.util.Collections
import java.util.Objects
import java.util.concurrent.TimeUnit

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.CallAdapter
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    /**
     * Exposed as a static field so Java callers can read it without a getter.
     */
    @JvmField
    val api: ApiService

    // Builds the HTTP client and creates the service proxy, checking that the service is a non-generic interface.
    init {
        val interceptor = HttpLoggingInterceptor()
        // BODY level logs request and response headers and bodies.
        interceptor.level = HttpLoggingInterceptor.Level.BODY
        val builder = OkHttpClient.Builder().addInterceptor(interceptor)
        val unit = TimeUnit.SECONDS
        val client = builder.connectTimeout(30L, unit).readTimeout(30L, unit).build()
        val platform = RuntimePlatform.current
        val converterFactories = ArrayList<Any>()
        val callAdapterFactories = ArrayList<CallAdapter.Factory>()
        val baseUrl = "https://api.example".toHttpUrl()
        Objects.requireNonNull(baseUrl, "baseUrl == null")
        val pathSegments = baseUrl.pathSegments
        // The last path segment must be empty, meaning the URL ends in a slash; a URL with only a
        // host has a single empty segment and passes.
        if ("" != pathSegments[pathSegments.size - 1]) {
            throw IllegalArgumentException("baseUrl must end in /: $baseUrl")
        }
        Objects.requireNonNull(client, "client == null")
        val serializer = Gson()
        converterFactories.add(GsonConverterFactory.create(serializer))
        // The same executor backs the default call adapter and the RestClient.
        val executor = platform.callbackExecutor()
        val adapterFactories = ArrayList<CallAdapter.Factory>(callAdapterFactories)
        val defaultAdapterFactory = ExecutorCallAdapterFactory(executor)
        // extras is 0 or 1, used both as the support flag and as a count when sizing the converter
        // list.
        val extras = if (platform.supportsExtras) 1 else 0
        // With extras the order is the future adapter, then the default adapter; without extras
        // only the default adapter is added.
        adapterFactories.addAll(
            if (extras != 0) Arrays.asList<CallAdapter.Factory>(FutureCallAdapterFactory.INSTANCE, defaultAdapterFactory)
            else Collections.singletonList<CallAdapter.Factory>(defaultAdapterFactory)
        )
        // With one Gson factory and extras = 1, the capacity is 3: built-in, Gson and optional
        // converters, in that order.
        val converters = ArrayList<Any>(converterFactories.size + 1 + extras)
        val builtInConverters = BuiltInConverterFactory()
        builtInConverters.enabled = true
        converters.add(builtInConverters)
        converters.addAll(converterFactories)
        converters.addAll(
            if (extras != 0) Collections.singletonList<Any>(OptionalConverterFactory.INSTANCE)
            else Collections.emptyList<Any>()
        )
        // Read-only views stop RestClient from changing either factory list.
        val restClient = RestClient(
            client, baseUrl, Collections.unmodifiableList(converters),
            Collections.unmodifiableList(adapterFactories), executor
        )
        if (!ApiService::class.java.isInterface) {
            throw IllegalArgumentException("API declarations must be interfaces.")
        }
        // Breadth-first walk over ApiService and all its superinterfaces.
        val pending = ArrayDeque<Class<*>>(1)
        pending.add(ApiService::class.java)
        while (!pending.isEmpty()) {
            val type = pending.removeFirst()
            if (type.typeParameters.size != 0) {
                val message = StringBuilder("Type parameters are unsupported on ")
                message.append(type.name)
                // The suffix is added only when the generic interface is inherited, not when it is
                // ApiService itself.
                if (type !== ApiService::class.java) {
                    message.append(" which is an interface of ")
                    message.append(ApiService::class.java.name)
                }
                throw IllegalArgumentException(message.toString())
            }
            // Queues the direct superinterfaces; the loop ends once the hierarchy is used up.
            Collections.addAll(pending, *type.interfaces)
        }
        val service = Proxy.newProxyInstance(
            ApiService::class.java.classLoader,
            arrayOf<Class<*>>(ApiService::class.java),
            ServiceInvocationHandler(restClient)
        )
        // Calls on the proxy go to ServiceInvocationHandler, which holds the RestClient.
        api = service as ApiService
    }
}
