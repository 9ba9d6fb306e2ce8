// Stand-in for the school portal's servers (portal.example, api.example, attendance.example), which are not
// reachable here: a small HTTPS server on port 443 of the address portal.example resolves to (127.0.0.1),
// answering the app's calls from its own data. The JVM resolves the three names through
// -Djdk.net.hosts.file=stubs/server/hosts and trusts this server's key, which it loads from the keystore named
// by javax.net.ssl.trustStore (password javax.net.ssl.trustStorePassword).
package portal

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.ByteArrayInputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class PortalServer {
    /** A school's position and the radius (metres) within which its teachers may mark attendance. */
    data class School(val lat: Double, val lng: Double, val radius: Double)

    /** One teacher upload as received (the image apart) and the server's verdict on it. */
    data class Upload(val fields: Map<String, String>, val success: Boolean, val message: String, val image: String?)

    /** What the version check offers: latest version code, where to get it, whether it is forced. */
    @Volatile var latestVersion = 1
    @Volatile var updateUrl = "https://portal.example/download/app.apk"
    @Volatile var forceUpdate = false

    /** When set, the version check answers this raw body (e.g. malformed JSON) with [versionStatus] instead. */
    @Volatile var versionBody: String? = null
    @Volatile var versionStatus = 200

    /** Schools by admin id. */
    val schools = ConcurrentHashMap(mapOf("1" to School(28.6139, 77.2090, 200.0), "2" to School(19.0760, 72.8777, 500.0)))

    /** Admin ids whose school settings were asked for, oldest first; while [settingsBroken], the answer is a PHP error page. */
    val settingsAsked = CopyOnWriteArrayList<String>()
    @Volatile var settingsBroken = false

    /** Uploads received, oldest first. */
    val uploads = CopyOnWriteArrayList<Upload>()

    private val gson = Gson()
    private var server: HttpsServer? = null

    fun start() {
        val password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12")
        File(System.getProperty("javax.net.ssl.trustStore")).inputStream().use { keyStore.load(it, password) }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, password) }
        val ssl = SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }
        server = HttpsServer.create(InetSocketAddress(InetAddress.getByName("portal.example"), 443), 0).apply {
            httpsConfigurator = HttpsConfigurator(ssl)
            createContext("/") { exchange -> exchange.use { handle(it) } }
            start()
        }
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val host = exchange.requestHeaders.getFirst("Host").orEmpty().substringBefore(':')
        val post = exchange.requestMethod == "POST"
        val query = params(exchange.requestURI.rawQuery)
        val reply: Any? = when ("$host${exchange.requestURI.path}") {
            "portal.example/api/version_check.php", "api.example/api/version_check.php" ->
                versionBody ?: mapOf("version_code" to latestVersion, "update_url" to updateUrl, "force_update" to forceUpdate)
            "portal.example/api/attendance/get_school_settings.php" ->
                if (settingsAsked.add(query["admin_id"].orEmpty()) && settingsBroken) "<b>Fatal error</b>" else settings(query["admin_id"])
            "attendance.example/api/attendance/teacher_upload.php" ->
                if (post) upload(params(exchange.requestBody.readBytes().decodeToString())) else null
            "portal.example/login.php" -> LOGIN_PAGE
            else -> null
        }
        val (type, body) = when (reply) {
            null -> "text/plain" to "Not found"
            is String -> "text/html; charset=utf-8" to reply
            else -> "application/json" to gson.toJson(reply)
        }
        val bytes = body.toByteArray()
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(if (reply == null) 404 else if (reply === versionBody) versionStatus else 200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun settings(adminId: String?): Map<String, Any> {
        val school = schools[adminId.orEmpty()]
            ?: return mapOf("success" to false, "message" to "No school settings for admin id '${adminId.orEmpty()}'")
        return mapOf("success" to true, "lat" to school.lat, "lng" to school.lng, "radius" to school.radius)
    }

    private fun upload(form: Map<String, String>): Map<String, Any> {
        val school = schools[form["admin_id"].orEmpty()]
        val lat = form["lat"]?.toDoubleOrNull()
        val lng = form["lng"]?.toDoubleOrNull()
        val distance = if (school != null && lat != null && lng != null) metres(lat, lng, school.lat, school.lng) else 0.0
        val message = when {
            form["teacher_id"].isNullOrEmpty() -> "Missing teacher id"
            school == null -> "Unknown admin id '${form["admin_id"].orEmpty()}'"
            !isJpeg(form["image"]) -> "Image is not a JPEG data URI"
            lat == null || lng == null -> "Missing or invalid location"
            distance > school.radius -> "Outside school radius: %.0f m away, %.0f m allowed".format(distance, school.radius)
            else -> null
        }
        val reply = Upload(form - "image", message == null, message ?: "Attendance marked for teacher ${form["teacher_id"]}", form["image"])
        uploads.add(reply)
        return mapOf("success" to reply.success, "message" to reply.message)
    }

    private fun isJpeg(image: String?): Boolean {
        val prefix = "data:image/jpeg;base64,"
        if (image == null || !image.startsWith(prefix)) return false
        val bytes = runCatching { Base64.getDecoder().decode(image.substring(prefix.length)) }.getOrNull() ?: return false
        return runCatching { ImageIO.read(ByteArrayInputStream(bytes)) != null }.getOrDefault(false)
    }

    /** Great-circle distance in metres (haversine). */
    private fun metres(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2).pow(2)
        return 2 * 6371000.0 * asin(sqrt(a))
    }

    private fun params(text: String?): Map<String, String> =
        text.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

    private companion object {
        const val LOGIN_PAGE = "<!DOCTYPE html><html><head><title>Portal login</title></head><body>" +
            "<form method=\"post\" action=\"login.php\"><input name=\"username\"><input name=\"password\" type=\"password\">" +
            "<button>Log in</button></form></body></html>"
    }
}
