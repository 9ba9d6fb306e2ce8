/*
 * Robolectric tests for AttendanceActivity, reached the way the portal page reaches it.
 * MainActivity's WebViewClient intercepts an attendance/mark.php link and starts the screen for a
 * result, and follow() returns that intent. Location fixes go in through the shadow
 * LocationManager. The camera is controlled through CameraInitializer's frame, rotationDegrees and
 * faces fields. School settings and photo uploads go to the shared PortalServer, whose uploads,
 * settingsAsked and settingsBroken are reset before each test. Toasts are the main result the
 * tests read, so the helpers clear them and then idle until one appears.
 */
package com.bravitor.app

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.util.Base64
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import cameracore.CameraInitializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import portal.PortalServer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AttendanceTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every use reaches the one lazily started server in Devices.
     */
    private val portal get() = Devices.portal
    /**
     * The zone the screen keeps when no school settings load: latitude, longitude and radius in
     * metres, in the order school() returns them.
     */
    private val builtIn = listOf(23.9258274, 76.9066696, 200.0)
    /**
     * Set by follow(), so a test can hand the attendance result back to the MainActivity that
     * launched the screen.
     */
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        Devices.network(true)
        portal.uploads.clear()
        portal.settingsAsked.clear()
        portal.settingsBroken = false
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Camera defaults for each test: no frame override, no rotation and no faces.
        CameraInitializer.frame = null
        CameraInitializer.rotationDegrees = 0
        CameraInitializer.faces = emptyList()
    }

    /** The portal page follows its attendance link; MainActivity's client starts the screen for a result. */
    private fun follow(query: String): Intent {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Clears what MainActivity started during its own setup, so the intent read at the end is
        // the attendance one.
        shadowOf(main).clearNextStartedActivities()
        val url = Uri.parse("https://portal.example/attendance/mark.php?$query")
        val request = object : WebResourceRequest {
            override fun getUrl() = url
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // True means the client took over the link instead of letting the WebView load it.
        assertTrue(shadowOf(main.webView).webViewClient.shouldOverrideUrlLoading(main.webView, request))
        // Toasts MainActivity may have shown so far are dropped, so later waits only see the
        // attendance screen's toasts.
        ShadowToast.reset()
        return shadowOf(main).nextStartedActivityForResult.intent
    }

    private fun open(query: String) = Robolectric.buildActivity(AttendanceActivity::class.java, follow(query)).setup().get()

    private fun fix(lat: Double, lng: Double) {
        // The fix is stamped with the current time.
        val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(location)
        ShadowLooper.idleMainLooper()
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun await(text: String) {
        // idleUntil gives up after ten seconds, and the assertion then reports which text was
        // missing.
        Devices.idleUntil { toast() == text }
        assertEquals(text, toast())
    }

    private fun tap(a: AttendanceActivity): String? {
        // Reset first, so a toast from before the tap cannot be taken as its answer.
        ShadowToast.reset()
        a.binding.attendanceCard.performClick()
        Devices.idleUntil { toast() != null }
        return toast()
    }

    /**
     * The four places that show the zone state: the location text, the indicator drawable, the
     * status text and the card drawable.
     */
    private fun zone(a: AttendanceActivity) = with(a.binding) {
        listOf(tvLocationStatus.text, shadowOf(locationIndicator.background).createdFromResId,
            statusText.text, shadowOf(statusCard.background).createdFromResId)
    }

    private fun school(a: AttendanceActivity) = listOf(a.schoolLatitude, a.schoolLongitude, a.allowedRadius)

    @Test
    fun openingTakesIdsFromTheLinkOrTheAdminCookieAndWaitsForTheCamera() {
        // Only create() runs here, so the state before the camera is bound can be checked.
        val screen = Robolectric.buildActivity(AttendanceActivity::class.java, follow("teacher_id=7&admin_id=2")).create()
        val a = screen.get()
        // Before start the status reads INITIALIZING..., the card is hidden and no ImageCapture
        // exists.
        assertEquals(listOf("7", "2", "INITIALIZING...", View.GONE, null),
            listOf(a.teacherId, a.adminId, a.binding.statusText.text, a.binding.attendanceCard.visibility, a.imageCapture))
        screen.start().resume().visible()
        assertNotNull(a.imageCapture)
        // Once resumed, the camera is bound and the screen waits for a GPS fix with the card
        // shown.
        assertEquals(listOf("FIXING GPS...", View.VISIBLE), listOf(a.binding.statusText.text, a.binding.attendanceCard.visibility))
        assertEquals(R.drawable.status_bg_searching, shadowOf(a.binding.statusCard.background).createdFromResId)
        assertTrue(a.binding.shineView.animation.hasStarted())
        val cookies = CookieManager.getInstance()
        // The first cookie's value only contains admin_id=; only a cookie named admin_id counts,
        // so 1 is taken.
        cookies.setCookie("https://portal.example", "x=admin_id=9")
        cookies.setCookie("https://portal.example", "admin_id=1")
        assertEquals(listOf("8", "1"), open("teacher_id=8").let { listOf(it.teacherId, it.adminId) })
        // A value holding a second '=' gives an empty admin id rather than 3 or 3=4.
        cookies.setCookie("https://portal.example", "admin_id=3=4")
        assertEquals("", open("teacher_id=8").adminId)
    }

    @Test
    fun schoolSettingsReplaceTheZoneOnlyWhenTheyLoad() {
        val a = open("teacher_id=7&admin_id=2")
        await("School Zone Updated")
        // Admin 2's settings from the server replace the built-in zone.
        assertEquals(listOf(19.0760, 72.8777, 500.0), school(a))
        val unknown = open("teacher_id=7&admin_id=9")
        val none = open("teacher_id=7")
        // An unknown admin and a link without admin_id both produce no toast within two seconds.
        Devices.idleUntil(2) { toast() != null }
        assertNull(toast())
        portal.settingsBroken = true
        val broken = open("teacher_id=7&admin_id=1")
        await("Failed to load school settings")
        assertEquals(listOf(builtIn, builtIn, builtIn), listOf(school(unknown), school(broken), school(none)))
        // The server is asked for admins 2, 9 and 1, and never for the link without admin_id.
        assertEquals(listOf("2", "9", "1"), portal.settingsAsked)
        // A server that cannot be reached shows the same message as broken settings and keeps the
        // built-in zone; the server is started again in finally.
        portal.stop()
        try {
            val away = open("teacher_id=7&admin_id=1")
            await("Failed to load school settings")
            assertEquals(builtIn, school(away))
        } finally {
            portal.start()
        }
    }

    @Test
    fun fixesRechecksAndFacesKeepTheZoneStatusCurrent() {
        val a = open("teacher_id=7&admin_id=1")
        fix(28.6140, 77.2090) // likely judged against the built-in zone; the periodic re-check catches up
        await("School Zone Updated")
        // One second lets the periodic re-check judge the fix against the loaded zone.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals("MATCH READY", a.binding.statusText.text)
        // A step of 0.0099 degrees of latitude, about 1.1 km north, falls outside admin 1's zone,
        // while the 0.0001 degree step east in the next fix is inside.
        fix(28.6239, 77.2090)
        assertEquals(listOf("OUTSIDE ZONE", R.drawable.btn_location_error, "OUT OF BOUNDS", R.drawable.status_bg_range), zone(a))
        fix(28.6140, 77.2091)
        assertEquals(listOf("VERIFIED", R.drawable.btn_location_success, "MATCH READY", R.drawable.status_bg_ready), zone(a))
        val edge = FloatArray(1)
        Location.distanceBetween(28.62, 77.21, 28.6139, 77.2090, edge)
        // The radius is set to exactly the distance from the school to the coming fix, so the fix
        // lies on the boundary, and VERIFIED shows that a point at the radius counts as inside.
        portal.schools["3"] = PortalServer.School(28.6139, 77.2090, edge[0].toDouble())
        try {
            val e = open("teacher_id=7&admin_id=3")
            await("School Zone Updated")
            fix(28.62, 77.21)
            assertEquals(listOf("VERIFIED", "MATCH READY"), zone(e).slice(listOf(0, 2)))
        } finally {
            portal.schools.remove("3")
        }
        // A face in the camera frame sets hasDetections after the analyser runs, and emptying the
        // list clears it again.
        CameraInitializer.faces = listOf(Rect(10, 10, 40, 40))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        Devices.idleUntil { a.hasDetections }
        assertTrue(a.hasDetections)
        CameraInitializer.faces = emptyList()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        Devices.idleUntil { !a.hasDetections }
        assertFalse(a.hasDetections)
    }

    @Test
    fun tappingTheCardUploadsTheTurnedPhotoAndASuccessReloadsThePortal() {
        // Frames are reported as turned 90 degrees, so the uploaded photo's width and height swap.
        CameraInitializer.rotationDegrees = 90
        // The upload carries this cookie's fcm_token; the cookies are cleared further down to show
        // an empty token is sent instead.
        CookieManager.getInstance().setCookie("https://attendance.example", "fcm_token=tok-1")
        val link = follow("teacher_id=7&admin_id=1")
        val a = Robolectric.buildActivity(AttendanceActivity::class.java, link).setup().get()
        await("School Zone Updated")
        fix(28.6140, 77.2090)
        assertEquals("Attendance marked for teacher 7", tap(a))
        val upload = portal.uploads.single()
        // lat and lng are the fix's doubles in Kotlin's shortest form, so 28.6140 is sent as
        // 28.614.
        assertEquals(mapOf("teacher_id" to "7", "admin_id" to "1", "lat" to "28.614", "lng" to "77.209", "fcm_token" to "tok-1"), upload.fields)
        // The photo arrives as a JPEG data URL, and the prefix is stripped before decoding.
        val jpeg = Base64.decode(upload.image!!.removePrefix("data:image/jpeg;base64,"), Base64.DEFAULT)
        val photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)
        // The 64x48 frame turned to the sensor; Robolectric's legacy graphics draw no pixels through a matrix, so the mirror is not seen.
        assertEquals(listOf(48, 64), listOf(photo.width, photo.height))
        // A successful upload finishes the screen with a result, and handing that result to
        // MainActivity reloads the WebView once.
        assertTrue(a.isFinishing)
        shadowOf(main).receiveResult(link, shadowOf(a).resultCode, shadowOf(a).resultIntent)
        assertEquals(1, shadowOf(main.webView).reloadInvocations)
        CookieManager.getInstance().removeAllCookies(null)
        // Admin 2's zone lies at 19.0760, 72.8777, so the same fix is refused with an
        // outside-radius message, yet the tap still posts an upload, now with an empty token.
        val far = open("teacher_id=8&admin_id=2")
        await("School Zone Updated")
        fix(28.6140, 77.2090)
        assertTrue(tap(far)!!.startsWith("Outside school radius"))
        assertEquals("", portal.uploads.last().fields["fcm_token"])
        assertFalse(far.isFinishing)
    }

    @Test
    fun captureIsRefusedOrFailsWithAMessage() {
        val none = open("teacher_id=7")
        fix(28.6140, 77.2090)
        // Without admin_id the tap is refused even though a fix exists.
        assertEquals("Error: Admin ID missing.", tap(none))
        val a = open("teacher_id=7&admin_id=1")
        await("School Zone Updated")
        // No fix has arrived yet.
        assertEquals("Waiting for GPS...", tap(a))
        fix(28.6140, 77.2090)
        // An empty frame makes the capture fail.
        CameraInitializer.frame = ByteArray(0)
        assertEquals("Capture failed", tap(a))
        CameraInitializer.frame = null
        // With the server stopped the upload fails as a network error, and the server is started
        // again in finally.
        portal.stop()
        try {
            assertEquals("Network Error", tap(a))
        } finally {
            portal.start()
        }
        // None of the refused or failed taps recorded an upload or closed the screen.
        assertEquals(listOf(0, false), listOf(portal.uploads.size, a.isFinishing))
    }

    @Test
    fun backButtonClosesTheScreenAndItsLocationUpdates() {
        val screen = Robolectric.buildActivity(AttendanceActivity::class.java, follow("teacher_id=7&admin_id=1")).setup()
        val a = screen.get()
        await("School Zone Updated")
        a.binding.btnBack.performClick()
        assertTrue(a.isFinishing)
        // After destroy a new fix is not delivered, so lastLatitude stays null because the
        // location listener is gone.
        screen.pause().stop().destroy()
        fix(28.6140, 77.2090)
        assertNull(a.lastLatitude)
    }
}
