// Stand-in for converter-gson's factory under another name: hands on to the real GsonConverterFactory.
package app.converter

import com.google.gson.Gson
import retrofit2.Converter
import retrofit2.converter.gson.GsonConverterFactory

/** Converts JSON bodies with [serializer]. */
fun JsonConverterFactory(serializer: Gson): Converter.Factory = GsonConverterFactory.create(serializer)
