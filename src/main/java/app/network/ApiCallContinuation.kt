package app.network

import kotlinx.coroutines.flow.FlowCollector
import app.repository.ApiRepository

import java.io.IOException

/** Emits the loading state, then the outcome of the API call. */
fun ApiRepository.apiCall(): suspend FlowCollector<ApiState>.() -> Unit = {
    emit(Loading)

    try {
        val response = this@apiCall.service.fetch()

        // A successful response with a body emits the success state.
        if (response.raw().isSuccessful && response.body() != null) {
            emit(SuccessResult(response.body()!!))
        }
        else emit(ErrorResult("API call failed: ${response.raw().message}"))
    } catch (e: IOException) {
        // IOException must be caught before Exception, and a null message falls back to "Unknown
        // error".
        emit(ErrorResult("Network error: ${e.message ?: "Unknown error"}"))
    } catch (e: Exception) {
        emit(ErrorResult("Unknown error: ${e.message ?: "An unexpected error occurred"}"))
    }
}
