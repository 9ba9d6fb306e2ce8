package app.listener

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.bravitor.app.AttendanceActivity
import com.bravitor.app.MainActivity

/**
 * Shows the progress bar while a page loads and the offline view when the main frame fails. The
 * attendance link opens AttendanceActivity; its result reloads the portal (ActivityCallback mode 1).
 */
internal class MainWebViewClient(private val activity: MainActivity) : WebViewClient() {
    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        activity.progressBar.visibility = View.VISIBLE
        activity.offlineView.visibility = View.GONE
    }

    override fun onPageFinished(view: WebView, url: String?) {
        activity.progressBar.visibility = View.GONE
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError?) {
        if (request.isForMainFrame) activity.offlineView.visibility = View.VISIBLE
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val uri = request.url
        if (uri.path?.endsWith("/attendance/mark.php") != true) return false
        activity.attendanceLauncher.launch(
            Intent(activity, AttendanceActivity::class.java)
                .putExtra("teacher_id", uri.getQueryParameter("teacher_id"))
                .putExtra("admin_id", uri.getQueryParameter("admin_id"))
        )
        return true
    }
}
