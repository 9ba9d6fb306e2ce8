// Stand-in for Retrofit's built-in converters under another name: hands on to Retrofit's own
// (the first converter factory of a bare Retrofit), which handle ResponseBody, RequestBody, Void and Unit.
package app.http

import java.lang.reflect.Type
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

class BuiltInConverterFactory : Converter.Factory() {
    /** Whether a Kotlin Unit body is converted too. */
    var enabled = false

    private val builtIns = Retrofit.Builder().baseUrl("https://api.example/").build().converterFactories().first()

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? =
        if (type == Unit::class.java && !enabled) null else builtIns.responseBodyConverter(type, annotations, retrofit)

    override fun requestBodyConverter(
        type: Type, parameterAnnotations: Array<Annotation>, methodAnnotations: Array<Annotation>, retrofit: Retrofit
    ): Converter<*, RequestBody>? = builtIns.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)
}
