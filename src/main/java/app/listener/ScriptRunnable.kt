package app.listener

import com.bravitor.app.MainActivity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

internal class ScriptRunnable : Runnable {
    private val activity: MainActivity
    private val mode: Int
    private val payload: String

    /**
     * This constructor always makes mode 3, whose payload is a JSON share request.
     */
    constructor(payload: String, activity: MainActivity) {
        this.activity = activity
        this.payload = payload
        this.mode = 3
    }

    constructor(activity: MainActivity, payload: String, mode: Int) {
        this.activity = activity
        this.payload = payload
        this.mode = mode
    }

    override fun run() {
        when (mode) {
            0 -> {
                // JSONObject.quote yields a quoted, escaped string literal that JavaScript also
                // accepts. The typeof guard keeps a page without this handler from throwing. Mode
                // 2 has no guard.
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
                // isNull is true for a missing key and for JSON null, so both give a null path
                // rather than the text "null".
                val imagePath = if (json.isNull("imagePath")) null else json.optString("imagePath")
                MainActivity.shareContent(activity, text, imagePath)
            } catch (e: Exception) {
                activity.showToast("Invalid share data")
            }

            else -> activity.webView.evaluateJavascript(
                "onFcmMessageReceived(" + toJsLiteral(payload) + ")",
                null
            )
        }
    }

    /**
     * Objects and arrays go through as JS literals. Anything else is sent as a string: 42 becomes
     * "42", abc becomes "abc". nextValue reads only the first value, so text after a complete
     * object is dropped.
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
