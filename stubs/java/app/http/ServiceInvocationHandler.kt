// Stand-in for Retrofit's service proxy handler under another name: hands each call of the proxy on to the
// real service Retrofit makes for the proxied interface (suspend calls too: the Continuation is the last argument).
package app.http

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy

class ServiceInvocationHandler(private val restClient: RestClient) : InvocationHandler {
    private var service: Any? = null

    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? {
        val real = service ?: restClient.retrofit.create(proxy.javaClass.interfaces[0]).also { service = it }
        return Proxy.getInvocationHandler(real).invoke(real, method, args)
    }
}
