package app.network

import app.emitter.StateEmitter
import app.repository.ApiRepository

import java.io.IOException

/** Emits the loading state, then the outcome of the API call. */
fun ApiRepository.apiCall(): suspend StateEmitter.() -> Unit = {
    emit(Loading)

    try {
        val response = (this@apiCall.service as ApiService).fetch()

        // A successful response with a body is not handled and ends in the generic error branch.
        if (response.rawResponse.isSuccessful && response.body != null) {
            // Its message is null, so this emits "Unknown error: An unexpected error occurred".
            throw ClassCastException()
        }
        emit(ErrorResult("API call failed: ${response.rawResponse.message}"))
    } catch (e: IOException) {
        // IOException must be caught before Exception, and a null message falls back to "Unknown
        // error".
        emit(ErrorResult("Network error: ${e.message ?: "Unknown error"}"))
    } catch (e: Exception) {
        emit(ErrorResult("Unknown error: ${e.message ?: "An unexpected error occurred"}"))
    }
}
