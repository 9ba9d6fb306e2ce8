package app.listener

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.bravitor.app.MainActivity

/**
 * Page progress, the page's file chooser (camera or gallery, answered by ActivityCallback mode 0) and
 * the page's geolocation prompt, which is granted.
 */
internal class MainChromeClient(private val activity: MainActivity) : WebChromeClient() {
    override fun onProgressChanged(view: WebView, newProgress: Int) {
        activity.progressBar.progress = newProgress
    }

    override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
        callback.invoke(origin, true, false)
    }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        activity.filePathCallback = filePathCallback
        activity.cameraImageUri = null
        val chooser = Intent.createChooser(
            Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*"),
            "Select Image"
        )
        // The camera is offered only with its permission; without it, the permission is asked for.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            activity.createImageFile()?.let {
                val uri = FileProvider.getUriForFile(activity, "com.bravitor.app.fileprovider", it)
                activity.cameraImageUri = uri
                val camera = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(camera))
            }
        } else activity.cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        activity.fileChooserLauncher.launch(chooser)
        return true
    }
}
