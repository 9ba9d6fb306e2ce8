package app.network

import com.google.gson.JsonObject
import retrofit2.Response
import retrofit2.http.GET

/** The update-check endpoint, served relative to [ApiClient]'s base URL. */
interface ApiService {
    @GET("api/version_check.php")
    suspend fun fetch(): Response<JsonObject>
}
