/*
 * Runs one WebView or sharing action chosen by mode, and each of the four constructors fixes the
 * payload and the mode. Most modes call a page function with the payload turned into a JavaScript
 * string literal by JSONObject.quote, which escapes quotes and backslashes; for example, a"b
 * becomes "a\"b". Mode 8 runs the payload itself as script. Modes 3 and 9 start a share instead.
 * evaluateJavascript needs the UI thread, so callers post this runnable to the WebView.
 */
package app.listener

import android.content.ActivityNotFoundException
import android.content.Intent
import android.util.Base64
import androidx.core.content.FileProvider
import com.bravitor.app.MainActivity
import java.io.File
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

internal class ScriptRunnable : Runnable {
    private val activity: MainActivity
    private val mode: Int
    private val payload: String

    constructor(payload: String, activity: MainActivity) {
        this.activity = activity
        this.payload = payload
        // This two-argument form always means mode 3, a share request given as JSON.
        this.mode = 3
    }

    constructor(activity: MainActivity, payload: String, mode: Int) {
        this.activity = activity
        this.payload = payload
        this.mode = mode
    }

    /**
     * With no primary constructor, this initializer runs inside the constructor being delegated
     * to, before the body of the four-argument constructor. The value that body assigns is
     * therefore kept.
     */
    private var base64Data: String? = null

    /** Mode 8 calls the page function [func] with [json]. */
    constructor(json: JSONObject, func: String, activity: MainActivity, mode: Int) : this(activity, "$func($json)", mode)

    /** Mode 9 shares [text], with the image in [base64Data] when there is one, to WhatsApp. */
    constructor(activity: MainActivity, text: String, base64Data: String?, mode: Int) : this(activity, text, mode) {
        this.base64Data = base64Data
    }

    override fun run() {
        when (mode) {
            0 -> {
                // The typeof guard skips the call when the page has not yet defined
                // onFcmTokenReceived.
                val js = "if(typeof onFcmTokenReceived === 'function') onFcmTokenReceived(" + JSONObject.quote(payload) + ");"
                activity.webView.evaluateJavascript(js, null)
            }

            1 -> activity.webView.evaluateJavascript(
                "onTextShared(" + JSONObject.quote(payload) + ")",
                null
            )

            2 -> activity.webView.evaluateJavascript(
                "onFcmTokenReceived(" + JSONObject.quote(payload) + ")",
                null
            )

            3 -> try {
                val json = JSONObject(payload)
                val text = json.optString("text", "")
                // isNull is true both for a missing key and for JSON null, so either case gives no
                // image. Malformed JSON goes to the catch.
                val imagePath = if (json.isNull("imagePath")) null else json.optString("imagePath")
                MainActivity.shareContent(activity, text, imagePath)
            } catch (e: Exception) {
                activity.showToast("Invalid share data")
            }

            8 -> activity.webView.evaluateJavascript(payload, null)

            9 -> {
                val intent = Intent(Intent.ACTION_SEND).setPackage("com.whatsapp").setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, payload)
                val data = base64Data
                try {
                    if (!data.isNullOrEmpty()) {
                        // A data URI ("data:image/png;base64,...") is decoded from after its comma.
                        val file = File(activity.cacheDir, "whatsapp_share.png")
                        file.writeBytes(Base64.decode(data.substringAfter(','), Base64.DEFAULT))
                        intent.setType("image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).putExtra(
                            Intent.EXTRA_STREAM,
                            FileProvider.getUriForFile(activity, "com.bravitor.app.fileprovider", file)
                        )
                    }
                    activity.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    activity.showToast("WhatsApp is not installed")
                } catch (e: IllegalArgumentException) {
                    // Data that is not base64 is sent nowhere.
                    activity.showToast("Invalid share data")
                }
            }

            else -> activity.webView.evaluateJavascript(
                "onFcmMessageReceived(" + toJsLiteral(payload) + ")",
                null
            )
        }
    }

    /**
     * Passes a JSON object or array through as script source and quotes everything else as a
     * string. For example, {"a":1} stays an object, while 42 or text that cannot be parsed becomes
     * a quoted string.
     */
    private fun toJsLiteral(value: String): String {
        return try {
            when (val parsed = JSONTokener(value).nextValue()) {
                is JSONObject -> parsed.toString()
                is JSONArray -> parsed.toString()
                else -> JSONObject.quote(value)
            }
        } catch (e: JSONException) {
            JSONObject.quote(value)
        }
    }
}
