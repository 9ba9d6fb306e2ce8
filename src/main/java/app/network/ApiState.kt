package app.network

import com.google.gson.JsonObject

/** A state of the update check: [Loading], then [SuccessResult] or [ErrorResult]. */
sealed class ApiState

/** The check is running. */
object Loading : ApiState()

/** The check answered; [data] is the version-check body. */
data class SuccessResult(val data: JsonObject) : ApiState()
