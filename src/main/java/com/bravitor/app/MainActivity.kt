/*
 * Hosts a web portal in a WebView and links it to device features such as the camera, location,
 * sharing, push tokens and in-app review. onCreate first needs a validated internet connection and
 * otherwise hands off to NoInternetActivity. After that it tracks install time for a review prompt
 * and binds the views. It then sets up the WebView with a JavaScript bridge, starts a version
 * check, stores the Android ID as a portal cookie, asks for permissions and location, loads the
 * login page and handles any incoming share. Page scripts call in through JsBridge, whose methods
 * post work to the UI thread, and native results go back to the page through runnables posted on
 * the WebView. The receiver, result launchers and location callback are fields built when the
 * activity is constructed, so they exist before onCreate runs.
 */
package com.bravitor.app

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.lifecycle.viewModelScope
import androidx.activity.ComponentActivity
import app.compat.ReceiverCompat
import app.contract.ResultContract
import app.dispatch.MultiDispatch
import app.listener.ActivityCallback
import app.listener.LocationUpdateCallback
import app.listener.MainChromeClient
import app.listener.MainResultHandler
import app.listener.MainClickListener
import app.listener.MainWebViewClient
import app.listener.ObserverDelegate
import app.network.ApiClient
import app.network.collectState
import app.network.UpdateViewModel
import androidx.core.content.ContextCompat
import app.receiver.MessageReceiver
import app.listener.ActionRunnable
import app.support.BridgeRunnable
import app.support.CompletionHandler
import app.listener.ScriptRunnable
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.Priority
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.messaging.FirebaseMessaging
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

class MainActivity : ComponentActivity() {
        /**
         * These lateinit fields are set in onCreate after setContentView (fusedLocationClient a
         * little later). When onCreate returns early because the device is offline they stay
         * unset, and reading them throws UninitializedPropertyAccessException.
         */
        lateinit var webView: WebView
        lateinit var progressBar: ProgressBar
        lateinit var offlineView: View
        lateinit var fusedLocationClient: FusedLocationProviderClient
        lateinit var updateViewModel: UpdateViewModel

    // Back Press State
        var lastBackPressTime: Long = 0

        // Camera/File Management State
        var currentPhotoPath: String? = null
        var filePathCallback: ValueCallback<Array<Uri>>? = null
        var cameraImageUri: Uri? = null

        // OkHttp Client for Version Check
        val httpClient = OkHttpClient()
        /**
         * The request built from this URL in onCreate is enqueued, so its response callback runs
         * on an OkHttp dispatcher thread, not on the main thread.
         */
        val versionCheckUrl = "https://portal.example/api/version_check.php"

        companion object {
            @JvmStatic
            fun shareContent(
                context: MainActivity,
                text: String,
                imagePath: String?
            ) {
                val intent = Intent(Intent.ACTION_SEND).apply {
                    // If there's an image path, we share as an image, otherwise plain text
                    type = if (imagePath != null) "image/*" else "text/plain"
                    putExtra(Intent.EXTRA_TEXT, text)

                    if (imagePath != null) {
                        val file = File(imagePath)
                        // The authority string must match a FileProvider declared in the manifest,
                        // and the file must lie under one of its configured paths. Otherwise
                        // getUriForFile throws, and nothing here catches that.
                        val contentUri = FileProvider.getUriForFile(
                            context,
                            "com.bravitor.app.fileprovider",
                            file
                        )

                        putExtra(Intent.EXTRA_STREAM, contentUri)
                        // Required to allow the receiving app to read the file
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                }

                // Started from the activity itself, so no FLAG_ACTIVITY_NEW_TASK is needed, and
                // the chooser is shown every time, even when a default share target exists.
                context.startActivity(Intent.createChooser(intent, "Share via"))
            }

            /** The exit dialog's "Yes": the default back handling, which closes the screen. */
            @JvmStatic
            fun callSuperOnBackPressed(activity: MainActivity) = activity.superOnBackPressed()
        }

        /**
         * Runs the base back handling directly. If the companion called activity.onBackPressed
         * instead, it would re-enter the override below and show the history and double-press
         * logic again.
         */
        private fun superOnBackPressed() = super.onBackPressed()

        /**
         * WebView history is used first. Only when there is no page to go back to does the
         * two-press check apply.
         */
        override fun onBackPressed() {
                if (webView.canGoBack()) {
                        webView.goBack()
                } else {
                        val currentTime = System.currentTimeMillis()
                        // Example: a first press at 10,000 ms stores that time and shows the
                        // toast. A press at 11,500 ms passes, since 12,000 > 11,500, and opens the
                        // dialog. A press at 12,500 ms fails, shows the toast again and moves the
                        // stored time. The stored time is not reset when the dialog opens.
                        if (lastBackPressTime + 2000 > currentTime) {
                                AlertDialog.Builder(this)
                                        .setTitle("Exit App")
                                        .setMessage("Are you sure you want to exit?")
                                        .setPositiveButton("Yes", MainClickListener(this))
                                        .setNegativeButton("No", null)
                                        .show()
                        } else {
                                showToast("Press back again to exit")
                                lastBackPressTime = currentTime
                        }
                }
        }

        //---------------activity to monitor no internet
        override fun onCreate(savedInstanceState: Bundle?) {
                // super.onCreate must run before the early offline return, or the activity would
                // fail its lifecycle checks when finish() is called.
                super.onCreate(savedInstanceState)

                val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // On API 23 and later the network needs both INTERNET and VALIDATED. A network
                // behind a captive portal has INTERNET but not VALIDATED, so it counts as offline.
                // A missing active network gives false on both paths.
                val isConnected = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val network = connectivityManager.activeNetwork
                    val capabilities = network?.let { connectivityManager.getNetworkCapabilities(it) }
                    capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true &&
                    capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                } else {
                    val info = connectivityManager.activeNetworkInfo
                    info?.isConnected ?: false
                }

                // Returning here skips setContentView and every later setup step. Only the field
                // initializers have run, which is why onDestroy guards fusedLocationClient and the
                // receiver.
                if (!isConnected) {
                    startActivity(Intent(this, NoInternetActivity::class.java))
                    finish()
                    return
                }

                // Rating Logic Initialization
                val preferences = getSharedPreferences("app_prefs", MODE_PRIVATE)
                // A stored value of 0 means no install time has been recorded yet. The first
                // launch only records the time, so a review is never requested on that launch.
                val installTime = preferences.getLong("install_time", 0L)
                val hasRated = preferences.getBoolean("has_rated", false)

                if (installTime == 0L) {
                    preferences.edit().putLong("install_time", System.currentTimeMillis()).apply()
                } else {
                    // toDays rounds down, so a full 72 hours must pass. For example, 71 hours
                    // gives 2 days and no request, while 73 hours gives 3.
                    val daysSinceInstall = TimeUnit.MILLISECONDS.toDays(
                        System.currentTimeMillis() - installTime
                    )
                    if (daysSinceInstall >= 3 && !hasRated) {
                        val reviewManager: ReviewManager = ReviewManagerFactory.create(applicationContext ?: this)

                        // The review flow request is asynchronous. CompletionHandler receives the
                        // manager, this activity and the preferences to act on the result when it
                        // completes.
                        reviewManager.requestReviewFlow().addOnCompleteListener(CompletionHandler(reviewManager, this, preferences, 4))

                    }
                }


                // The layout must be set before findViewById, or the lookups return null and the
                // non-null assignments fail.
                setContentView(R.layout.activity_main)
                webView = findViewById(R.id.webView)
                progressBar = findViewById(R.id.progressBar)
                offlineView = findViewById(R.id.offlineView)

                // Initialize ViewModel and Observe Updates
                observeViewModel()

                webView.webViewClient = MainWebViewClient(this)
                webView.webChromeClient = MainChromeClient(this)

                // JavaScript must be on for the page to use the "Android" bridge.
                // MIXED_CONTENT_NEVER_ALLOW blocks http subresources on https pages.
                with(webView.settings) {
                    javaScriptEnabled = true
                    domStorageEnabled = true
                    databaseEnabled = true
                    allowFileAccess = true
                    allowContentAccess = true
                    setGeolocationEnabled(true)
                    mediaPlaybackRequiresUserGesture = false
                    mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW;
                }

                // Only methods marked @JavascriptInterface are exposed, as window.Android. The
                // object is visible from the next page load on, so it is added before loadUrl.
                webView.addJavascriptInterface(JsBridge(), "Android")

                val versionRequest = Request.Builder().url(versionCheckUrl).build()
                httpClient.newCall(versionRequest).enqueue(MultiDispatch(16, this))

                //-----------code to get device id
                fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
                // On API 26 and later, ANDROID_ID differs per app signing key and per user, so
                // other apps on the device see a different value.
                val androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

                val cookieManager = CookieManager.getInstance()
                cookieManager.setAcceptCookie(true)
                cookieManager.setAcceptThirdPartyCookies(webView, true)
                // set cookie with long expiry and proper domain
                val domain = Uri.parse("https://portal.example").host ?: ""
                // Max-Age=31536000 seconds is 365 days. Secure limits the cookie to https requests
                // to that host.
                val deviceCookie = "device_id=$androidId; Domain=$domain; Path=/; Max-Age=31536000; SameSite=Lax; Secure"
                cookieManager.setCookie("https://portal.example", deviceCookie)
                // flush writes the cookie store to persistent storage, so the cookie outlives the
                // process.
                cookieManager.flush()
                Log.d("DeviceID", "Set cookie: $deviceCookie")
                // The token arrives asynchronously. ActivityCallback is built with this activity
                // and handles the completed task.
                FirebaseMessaging.getInstance().token.addOnCompleteListener(ActivityCallback(this, 5))

                // On first run the permission dialog is still pending when startLocationUpdates
                // runs, so its fine-location check fails and it returns without starting updates.
                requestAppPermissions()
                checkLocationSettings()
                startLocationUpdates()

                // Loaded after the cookie and bridge are set, so the first request carries
                // device_id and the page can reach window.Android.
                webView.loadUrl("https://portal.example/login.php")
                // Handles a share that launched the activity. Later shares come through
                // onNewIntent.
                handleShareIntent(intent)

                // Both branches call ReceiverCompat.register. On older versions, if that throws,
                // the code falls back to plain registerReceiver.
                val intentFilter = IntentFilter(MessageReceiver.ACTION)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ReceiverCompat.register(
                        this,
                        connectivityReceiver,
                        intentFilter,
                    )
                } else {
                    try {
                        ReceiverCompat.register(this, connectivityReceiver, intentFilter)
                    } catch (e: Exception) {
                        // Fallback if context-specific registration fails
                        this.registerReceiver(connectivityReceiver, intentFilter)
                    }
                }
        }

    override fun onDestroy() {
        super.onDestroy()
        // Not set when onCreate returned early while offline.
        if (::fusedLocationClient.isInitialized) fusedLocationClient.removeLocationUpdates(locationCallback)
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered, such as after the offline early return, so that case is caught.
            this.unregisterReceiver(connectivityReceiver)
        } catch (e: IllegalArgumentException) {
            // The receiver is not registered when onCreate returned early
        }
    }
    val connectivityReceiver = MessageReceiver(1, this)

        // --- Activity Launchers Registration ---
        val cameraPermissionLauncher = this.registerForActivityResult(
                ResultContract(3),
                ActivityCallback(this, 6)
        )

        val capturePermissionLauncher = registerForActivityResult(
                ResultContract(3),
                ActivityCallback(this, 7)
        )
        val takePictureLauncher = this.registerForActivityResult(
                ResultContract(6),
                ActivityCallback(
                        this,
                        8
                )
        )
        val pickImageLauncher = this.registerForActivityResult(
                ResultContract(1),
                ActivityCallback(this, 9)
        )

        val fileChooserLauncher = registerForActivityResult(
                ResultContract(4),
                ActivityCallback(this, 0)
        )
        val attendanceLauncher = registerForActivityResult(
                ResultContract(4),
                ActivityCallback(this, 1)
        )
        /**
         * Used by requestAppPermissions with an array of permission names still to grant.
         */
        val permissionsLauncher = registerForActivityResult(
                ResultContract(2),
                ActivityCallback(this, 2)
        )
        val locationSettingsLauncher = registerForActivityResult(
                ResultContract(5),
                ActivityCallback(this, 3)
        )

        // Kept so that stopLocation and onDestroy can remove the updates startLocationUpdates began.
        internal val locationCallback = LocationUpdateCallback(this, 1)

        // --- Functions ---
        //--------------------------checking and opening default gps
        internal fun checkLocationSettings() {
                // Uses the same 5000 ms interval and 2000 ms minimum as startLocationUpdates, so
                // the settings check matches what updates will need. Only failure is handled, and
                // success does nothing.
                val locationRequest =
                        LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 5000)
                                .setMinUpdateIntervalMillis(2000)
                                .build()
                val builder = LocationSettingsRequest.Builder()
                        .addLocationRequest(locationRequest)
                        .setAlwaysShow(true)
                val settingsClient = LocationServices.getSettingsClient(this)
                val task = settingsClient.checkLocationSettings(builder.build())
                task.addOnFailureListener(ActivityCallback(this, 4))
        }

        /**
         * Builds the list, drops anything already granted, and launches only when something
         * remains. Calling it again once everything is granted shows nothing.
         */
        fun requestAppPermissions() {
                val permissions = arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.MODIFY_AUDIO_SETTINGS,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                )

                val listPermissionsNeeded = ArrayList<String>(permissions.toList())

                // POST_NOTIFICATIONS is a runtime permission only from API 33, so it is added only
                // there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        listPermissionsNeeded.add(Manifest.permission.POST_NOTIFICATIONS)
                }

                val finalPermissions = listPermissionsNeeded.filter {
                        ContextCompat.checkSelfPermission(
                                this,
                                it
                        ) != PackageManager.PERMISSION_GRANTED
                }

                if (finalPermissions.isNotEmpty()) {
                        permissionsLauncher.launch(finalPermissions.toTypedArray())
                }
        }

        /**
         * The timestamp has one-second resolution, but createTempFile adds random characters, so
         * two calls in the same second still get different files. If storage is unavailable,
         * getExternalFilesDir returns null and createTempFile uses the default temp directory. Any
         * exception returns null and leaves currentPhotoPath unchanged.
         */
        fun createImageFile(): File? {
                val timeStamp: String =
                        SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
                val storageDir: File? = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                return try {
                        File.createTempFile("JPEG_${timeStamp}_", ".jpg", storageDir).apply {
                                currentPhotoPath = absolutePath
                        }
                } catch (ex: Exception) {
                        null
                }
        }

        fun handleShareIntent(intent: Intent?) {
                // Only ACTION_SEND is handled. Text must be exactly text/plain, images match any
                // image/ subtype, and other types are ignored.
                if (intent?.action == Intent.ACTION_SEND) {
                        // CASE 1: Sharing Text
                        if (intent.type == "text/plain") {
                                val text = intent.getStringExtra(Intent.EXTRA_TEXT)
                                // Posting defers the script until the UI thread's queue reaches
                                // it, which is after the current onCreate or onNewIntent work. A
                                // missing text extra becomes "".
                                webView.post(ScriptRunnable(this, text ?: "", 1))
                        }
                        // CASE 2: Sharing an Image
                        else if (intent.type?.startsWith("image/") == true) {
                                // The typed getParcelableExtra exists from API 33. Either path can
                                // return null when there is no EXTRA_STREAM, and that null is
                                // passed on.
                                val imageUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                        intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
                                } else {
                                        @Suppress("DEPRECATION")
                                        intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                                }

                                webView.post(ActionRunnable(this, 15, imageUri))
                        }
                }
        }

        override fun onNewIntent(intent: Intent) {
                super.onNewIntent(intent)
                // Without setIntent, getIntent() would keep returning the intent that first
                // started the activity.
                setIntent(intent) // This updates the intent so handleShareIntent and future getIntent() calls see THIS one
                handleShareIntent(intent)
        }
        // --- Bridge Functions ---
        @Suppress("unused")
        inner class JsBridge {
                /**
                 * Every bridge method only posts a runnable and returns at once. These calls
                 * arrive on a WebView background thread, and WebView and UI calls must run on the
                 * main thread. Results reach the page later, not as return values.
                 */
                @JavascriptInterface
                fun startLocation() {
                        runOnUiThread(BridgeRunnable(18, this@MainActivity))
                }

                @JavascriptInterface
                fun shareData(jsonString: String) {
                        runOnUiThread(ScriptRunnable(jsonString, this@MainActivity))
                }

                @JavascriptInterface
                fun shareWhatsApp(text: String, base64Data: String?) {
                        runOnUiThread(ScriptRunnable(this@MainActivity, text, base64Data, 9))
                }

                @JavascriptInterface
                fun stopLocation() {
                        runOnUiThread(BridgeRunnable(2, this@MainActivity))
                }

                @JavascriptInterface
                fun openCamera() {
                        runOnUiThread(ActionRunnable(this@MainActivity, 3))
                }

                /**
                 * The lint suppression does not check the permission at runtime. Nothing here
                 * checks it either.
                 */
                @JavascriptInterface
                @SuppressLint("MissingPermission")
                fun getLocation() {
                        runOnUiThread(ActionRunnable(this@MainActivity, 1))
                }

                @JavascriptInterface
                fun pickFromGallery() {
                        runOnUiThread(ActionRunnable(this@MainActivity, 4))
                }

                @JavascriptInterface
                fun getFcmToken() {
                        runOnUiThread(ActionRunnable(this@MainActivity, 2))
                }
        }

        fun showToast(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

        /**
         * View.post queues the script on the UI thread, so any thread can call this.
         */
        fun dispatchToWebView(func: String, data: JSONObject) {
                webView.post(ScriptRunnable(data, func, this, 8))
        }

        @SuppressLint("MissingPermission")
        fun startLocationUpdates() {
                // Only fine location is checked. If the user granted only coarse location, no
                // updates start.
                if (ContextCompat.checkSelfPermission(
                                this,
                                Manifest.permission.ACCESS_FINE_LOCATION
                        ) !=
                        PackageManager.PERMISSION_GRANTED
                )
                        return

                val locationRequest =
                        LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 5000)
                                .setMinUpdateIntervalMillis(2000)
                                .build()

                // Updates are delivered on the main looper. Requesting again with the same
                // callback replaces the earlier request instead of adding a second one.
                fusedLocationClient.requestLocationUpdates(
                        locationRequest,
                        locationCallback,
                        Looper.getMainLooper()
                )
        }

    fun observeViewModel() {
        val serviceHolder = MultiDispatch(ApiClient.api)
        val factory = MultiDispatch(22, serviceHolder)
        // The view model is kept in this activity's viewModelStore, so it survives configuration
        // changes rather than being rebuilt on every onCreate.
        updateViewModel = MultiDispatch(viewModelStore, factory, defaultViewModelCreationExtras)[UpdateViewModel::class.java]

        // Observe update results for the lifetime of this activity
        val observer = MainResultHandler(this, 0)
        // The observer is tied to this activity as lifecycle owner, and MainResultHandler gets
        // this activity to act on each result.
        updateViewModel.updateResult.observe(this, ObserverDelegate(observer))

        // Run the update work in the view model's scope
        updateViewModel.viewModelScope.launch(block = updateViewModel.collectState())
    }
}
