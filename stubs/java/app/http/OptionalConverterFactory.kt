// Stand-in for Retrofit's Optional converter factory under another name: hands on to the real one.
package app.http

import retrofit2.Converter

class OptionalConverterFactory private constructor() {
    companion object {
        /** Converts bodies declared as java.util.Optional. */
        val INSTANCE: Converter.Factory = retrofit2.OptionalConverterFactory.create()
    }
}
