/*
 * Runs the attendance screen. In onCreate it reads the teacher and admin ids from the intent, with
 * a cookie as a fallback for the admin id, then requests the school settings, starts location
 * updates and sets up the camera. The camera provider comes from a future kept in
 * CameraProviderStore under its lock, so it is built only once; it is then transformed and bound
 * on the main thread by CameraBindTask. The callbacks and click listeners are given this, and the
 * public @JvmField fields are reachable through it. updateStatus turns the initialized flag and
 * the last latitude into the card's state, and onDestroy stops location updates and the camera
 * executor.
 */
package com.bravitor.app

import adapters.TransformAdapter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.webkit.CookieManager
import async.FutureTransforms
import async.HandlerTask
import cameracore.CameraInitializer
import camera.ImageCapturer
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import concurrent.ExecutorProvider
import concurrent.FutureAdapter
import androidx.core.content.ContextCompat
import databinding.AttendanceBinding
import app.listener.AttendanceClickListener
import app.listener.LocationUpdateCallback
import app.listener.ResponseCallback
import okhttp3.OkHttpClient
import okhttp3.Request
import provider.CameraProviderStore
import provider.ProviderTransform
import setup.CameraSetupResolver
import startup.CameraBindTask
import app.ui.BaseActivity
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class AttendanceActivity : BaseActivity() {

    /**
     * Set in onCreate before any view is touched; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: AttendanceBinding
    lateinit var cameraExecutor: ExecutorService
    lateinit var fusedLocationClient: FusedLocationProviderClient
    @JvmField
    var imageCapture: ImageCapturer? = null

    /**
     * Read by updateStatus: while false the attendance card stays hidden, whatever the location.
     */
    @JvmField
    var initialized = false
    @JvmField
    var lastLatitude: Double? = null
    @JvmField
    var lastLongitude: Double? = null
    @JvmField
    var teacherId: String = ""
    @JvmField
    var adminId: String = ""
    @JvmField
    var schoolLatitude: Double = 23.9258274
    @JvmField
    var schoolLongitude: Double = 76.9066696
    @JvmField
    var allowedRadius: Double = 200.0
    @JvmField
    var hasDetections = false

    // One callback for every request, so that a new request replaces the last and onDestroy can remove it.
    private val locationCallback = LocationUpdateCallback(this, 0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = AttendanceBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Missing extras become empty strings, so later code tests isEmpty rather than null.
        teacherId = intent.getStringExtra("teacher_id") ?: ""
        adminId   = intent.getStringExtra("admin_id") ?: ""
        android.util.Log.d("Attendance", "Activity started with: teacherId=$teacherId, adminId=$adminId")

        // Fall back to the admin id stored in the site cookie
        if (adminId.isEmpty()) {
            val cookieRaw = CookieManager.getInstance()
                .getCookie("https://portal.example")
            // The cookie string is split on ';', then each trimmed pair on '='. Only pairs with
            // exactly two parts and the key admin_id count, and a later match overwrites an
            // earlier one. For example, "a=1; admin_id=42" gives adminId 42.
            cookieRaw?.split(";")?.forEach { pair ->
                val kv = pair.trim().split("=")
                if (kv.size == 2 && kv[0] == "admin_id") adminId = kv[1]
            }
            android.util.Log.d("Attendance", "Fallback adminId from cookie: $adminId")
        }

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        cameraExecutor = Executors.newSingleThreadExecutor()

        val handler = Handler(Looper.getMainLooper())
        // Posting to the main looper runs the task after onCreate returns rather than inline.
        handler.post(HandlerTask(this, 19, handler))

        // Moves the view vertically from 10% to 90% of the parent's height over 4 seconds, then
        // back, repeating for as long as the view is shown.
        val shine = TranslateAnimation(
            Animation.RELATIVE_TO_PARENT, 0f,
            Animation.RELATIVE_TO_PARENT, 0f,
            Animation.RELATIVE_TO_PARENT, 0.1f,
            Animation.RELATIVE_TO_PARENT, 0.9f
        ).apply {
            duration = 4000
            repeatCount = Animation.INFINITE
            repeatMode = Animation.REVERSE
        }
        binding.shineView.startAnimation(shine)

        // Must come after the cookie fallback above, because an empty adminId makes it return
        // without sending a request.
        fetchSchoolSettings()

        startLocationUpdates()

        // Create the camera initialisation future once, then bind on the main thread when ready
        val store = CameraProviderStore.instance
        // Checking and setting store.future under the store's lock means two activities starting
        // together cannot both create an initializer; a later activity reuses the future that
        // already exists.
        val future = synchronized(store.lock) {
            var current = store.future
            if (current == null) {
                val cameraInitializer = CameraInitializer(this)
                current = FutureAdapter.create(CameraSetupResolver(store, 1, cameraInitializer))
                store.future = current
            }
            current
        }
        val transform = ProviderTransform(this)
        val directExecutor = ExecutorProvider.direct()
        // With a direct executor the transform runs on whichever thread completes the future; the
        // listener then moves the binding onto the main thread.
        val providerFuture = FutureTransforms.transform(future, TransformAdapter(7, transform), directExecutor)
        providerFuture.addListener(CameraBindTask(providerFuture, 12, this), ContextCompat.getMainExecutor(this))

        binding.btnBack.setOnClickListener(AttendanceClickListener(this, 0))
        binding.attendanceCard.setOnClickListener(AttendanceClickListener(this, 1))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the same callback object that startLocationUpdates registered stops updates
        // from reaching a destroyed activity.
        fusedLocationClient.removeLocationUpdates(locationCallback)
        // shutdown rejects new camera tasks but lets queued ones finish.
        cameraExecutor.shutdown()
    }

    private fun fetchSchoolSettings() {
        android.util.Log.d("Attendance", "fetchSchoolSettings() called for adminId: $adminId")
        // With no admin id there is no query to build, so the default settings fields stay as they
        // are.
        if (adminId.isEmpty()) {
            android.util.Log.e("Attendance", "adminId is empty, skipping fetchSchoolSettings")
            return
        }
        val url = "https://portal.example/api/attendance/get_school_settings.php?admin_id=$adminId"
        android.util.Log.d("Attendance", "Fetching settings from: $url")
        val client = OkHttpClient()
        val request = Request.Builder()
            .url(url)
            .header("User-Agent", "Attendance-Android-App")
            .header("Accept", "application/json")
            .build()
        // enqueue returns at once; OkHttp calls ResponseCallback on one of its own background
        // threads, not the main thread.
        client.newCall(request).enqueue(ResponseCallback(this, 0))
    }

    fun startLocationUpdates() {
        // A settings reply can arrive after the screen is gone.
        if (isDestroyed) return
        // Asks for a high-accuracy fix about every 5 seconds, but accepts one as often as every 2
        // seconds. Results are delivered on the main looper, so the callback can touch views.
        val locationRequest = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 5000)
            .setMinUpdateIntervalMillis(2000)
            .build()
        fusedLocationClient.requestLocationUpdates(
            locationRequest,
            locationCallback,
            Looper.getMainLooper()
        )
    }

    /**
     * The initialized field decides whether the card shows at all. The argument only picks between
     * ready and out of bounds, and a null latitude means no fix yet.
     */
    fun updateStatus(inBounds: Boolean) {
        // Only the latitude is checked for a fix. For example, with initialized true, lastLatitude
        // 23.9 and inBounds false, the card shows OUT OF BOUNDS with the range background.
        if (initialized) {
            binding.attendanceCard.visibility = View.VISIBLE
            if (lastLatitude == null) {
                binding.statusText.text = "FIXING GPS..."
                binding.statusCard.setBackgroundResource(R.drawable.status_bg_searching)
            } else if (inBounds) {
                binding.statusText.text = "MATCH READY"
                binding.statusCard.setBackgroundResource(R.drawable.status_bg_ready)
            } else {
                binding.statusText.text = "OUT OF BOUNDS"
                binding.statusCard.setBackgroundResource(R.drawable.status_bg_range)
            }
        } else {
            binding.attendanceCard.visibility = View.GONE
            binding.statusText.text = "INITIALIZING..."
            binding.statusCard.setBackgroundResource(R.drawable.status_bg_init)
        }
    }
}
