/*
 * Robolectric tests for MainActivity as the host of the portal WebView. They cover page loading
 * and error states, runtime permissions, GPS prompts and location forwarding, the JavaScript
 * bridge named Android, camera, gallery and file chooser results, sharing in and out, the back key
 * and push messages. The PageScripts shadow records every evaluateJavascript call in the
 * companion's scripts list, which is cleared before each test, so js is the latest script the page
 * received. start() reaches MainActivity through ChairmanActivity's stop button unless it is given
 * an intent, and it then drains the started-activity queue. answer() and reply() hand back
 * permission and activity results the way the system returns them.
 */
package com.bravitor.app

import android.Manifest.permission.*
import android.app.Activity.*
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.Intent.*
import android.location.*
import android.location.LocationManager.GPS_PROVIDER
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.webkit.*
import androidx.core.content.FileProvider
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.*
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PortalScreenTest.PageScripts::class])
class PortalScreenTest {
    /** Keeps every script the app runs in the page, in order. */
    @Implements(WebView::class)
    class PageScripts : ShadowWebView() {
        /**
         * The script is recorded before delegating, so the order in scripts matches the order of
         * the calls.
         */
        @Implementation
        public override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
            scripts += script
            super.evaluateJavascript(script, callback)
        }
    }

    companion object {
        /**
         * Kept static because Robolectric creates a separate shadow for each WebView.
         */
        val scripts = mutableListOf<String>()
        const val P = "https://portal.example"
        /**
         * The prefix of FileProvider URIs for files in the cache root under the app's provider
         * authority.
         */
        const val FP = "content://com.bravitor.app.fileprovider/cache/"
        /**
         * Action and extra prefix of the platform's permission request; started and forResult skip
         * these intents, and answer() looks them up.
         */
        const val ASK = "android.content.pm.action.REQUEST_PERMISSIONS"
        const val EXTRA = "android.content.pm.extra.REQUEST_PERMISSIONS"
        /**
         * Every permission the app asks for; the default for start().
         */
        val ALL = arrayOf(CAMERA, RECORD_AUDIO, MODIFY_AUDIO_SETTINGS, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, POST_NOTIFICATIONS)
    }

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity
    private val view get() = main.webView
    private val page get() = shadowOf(view)
    // Null when no script has run in this test.
    private val js get() = scripts.lastOrNull()
    // The object MainActivity registered on the WebView under the name Android.
    private val bridge get() = page.getJavascriptInterface("Android") as MainActivity.JsBridge
    private val toast get() = ShadowToast.getTextOfLatestToast()
    private val gps get() = shadowOf(app.getSystemService(LocationManager::class.java))
    // Skips permission requests and returns the first other started intent, or null once the queue
    // runs dry; each read consumes intents.
    private val started get() = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.action != ASK }
    // Takes the next for-result intent that has a request code of zero or more and is not a
    // permission request; first() throws when none is left.
    private val forResult get() = generateSequence { shadowOf(main).nextStartedActivityForResult }.first { it.requestCode >= 0 && it.intent.action != ASK }

    @Before
    fun fresh() {
        scripts.clear()
        // FileProvider keeps its roots statically; each test has its own files dir.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    }

    /** The chairman screen's stop button hands over to the portal screen, online, with [granted] given. */
    private fun start(vararg granted: String = ALL, intent: Intent? = null): ActivityController<MainActivity> {
        Devices.portal
        Devices.network(true)
        shadowOf(app).grantPermissions(*granted)
        // Without an intent, the stop button's hand-off intent is used, so MainActivity starts the
        // way it does after the chairman screen.
        val handover = intent ?: run {
            Robolectric.buildActivity(ChairmanActivity::class.java).setup().get().findViewById<View>(R.id.btnStop).performClick()
            started
        }
        // The loop reads started until it returns null, emptying whatever MainActivity started
        // during setup, so tests see only what they cause themselves.
        return Robolectric.buildActivity(MainActivity::class.java, handover).setup().also { main = it.get(); idle(); while (started != null) Unit }
    }

    private fun idle(ms: Long = 0) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    private fun fix(lat: Double, lng: Double) {
        // The fix is stamped with the current time and delivered on the main looper.
        gps.simulateLocation(Location(GPS_PROVIDER).also { it.latitude = lat; it.longitude = lng; it.time = System.currentTimeMillis() })
        idle()
    }

    // The script the app runs for each fix; doubles appear in their shortest form, such as 77.209.
    private fun at(lat: Double, lng: Double) = "onLocationReceived({\"lat\":$lat,\"lng\":$lng})"

    /** Answers the pending permission request as the system's dialog does. */
    private fun answer(vararg granted: String) {
        // The latest permission request started for result; last() throws when none is pending.
        val ask = generateSequence { shadowOf(main).nextStartedActivityForResult }.last { it.intent.action == ASK }.intent
        val names = ask.getStringArrayExtra("${EXTRA}_NAMES")!!
        shadowOf(app).grantPermissions(*granted)
        // Results are 0 for granted and -1 for denied, the PackageManager values, matched name by
        // name to the request.
        reply(RESULT_OK, Intent().putExtra("${EXTRA}_NAMES", names).putExtra("${EXTRA}_RESULTS", names.map { if (it in granted) 0 else -1 }.toIntArray()), ask)
    }

    private fun share(type: String) = Intent(ACTION_SEND).setType(type)

    private fun stream(i: Intent) = i.getParcelableExtra(EXTRA_STREAM, Uri::class.java).toString()

    // The default asked is evaluated at call time and consumes the next for-result intent.
    private fun reply(code: Int, data: Intent? = null, asked: Intent = forResult.intent) {
        shadowOf(main).receiveResult(asked, code, data)
        idle()
    }

    private fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = mapOf<String, String>()
    }

    @Test
    fun startsOnlineWithBridgeCookieAndPageStates() {
        // The device id the app puts into the portal cookie.
        Settings.Secure.putString(app.contentResolver, "android_id", "5f3a9c2e")
        start()
        view.settings.run { assertTrue(javaScriptEnabled && domStorageEnabled && databaseEnabled && allowFileAccess && !mediaPlaybackRequiresUserGesture) }
        assertEquals("$P/login.php", page.lastLoadedUrl)
        assertTrue(CookieManager.getInstance().getCookie(P).contains("device_id=5f3a9c2e"))
        val client = page.webViewClient
        client.onPageStarted(view, P, null)
        assertEquals(View.VISIBLE, main.progressBar.visibility)
        client.onPageFinished(view, P)
        assertEquals(View.GONE, main.progressBar.visibility)
        // An error on a request outside the main frame, such as an image, leaves the offline view
        // hidden; an error on the main frame shows it.
        client.onReceivedError(view, request("$P/x.png", false), null)
        assertEquals(View.GONE, main.offlineView.visibility)
        client.onReceivedError(view, request("$P/home.php"), null)
        assertEquals(View.VISIBLE, main.offlineView.visibility)
        // The attendance link is taken over and opens AttendanceActivity with both ids from the
        // query.
        assertTrue(client.shouldOverrideUrlLoading(view, request("$P/attendance/mark.php?teacher_id=T7&admin_id=2")))
        val open = forResult.intent
        assertEquals(listOf(AttendanceActivity::class.java.name, "T7", "2"),
            listOf(open.component!!.className, open.getStringExtra("teacher_id"), open.getStringExtra("admin_id")))
        // A RESULT_OK from the attendance screen reloads the page once.
        reply(RESULT_OK, asked = open)
        assertEquals(1, page.reloadInvocations)
    }

    @Test
    fun offlineScreenRetriesIntoThePortal() {
        val offline = Robolectric.buildActivity(NoInternetActivity::class.java).setup().get()
        // Retry finishes the offline screen and starts the portal screen, and start() is given
        // that started intent instead of going through the chairman screen.
        offline.findViewById<View>(R.id.btnRetry).performClick()
        assertTrue(offline.isFinishing)
        start(intent = started)
        assertEquals("$P/login.php", page.lastLoadedUrl)
    }

    @Test
    fun grantingTheMissingPermissionsStartsLocationUpdatesUntilTheScreenCloses() {
        // Only CAMERA is granted, so the request asks for the other five in the order of ALL.
        val screen = start(CAMERA)
        assertEquals(ALL.drop(1), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
        // Granting fine location alone is enough for fixes to reach the page.
        answer(ACCESS_FINE_LOCATION)
        fix(28.6139, 77.209)
        assertEquals(at(28.6139, 77.209), js)
        // Destroying the screen removes its location listener.
        screen.pause().stop().destroy()
        assertEquals(listOf<Any>(), gps.locationUpdateListeners)
    }

    @Test
    fun refusedPermissionsOpenAppSettingsAfterThreeSeconds() {
        start(CAMERA)
        // A partial grant shows the toast and then, after exactly 3000 ms, opens the app's details
        // settings and finishes.
        answer(ACCESS_COARSE_LOCATION)
        assertEquals("Permissions Required: CampusApp requires Camera to function. Please grant it in settings.", toast)
        // 2999 ms is one short of the delay, so nothing has started yet.
        idle(2999)
        assertNull(started)
        idle(1)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS to "package:com.bravitor.app", started!!.let { it.action to it.dataString })
        assertTrue(main.isFinishing)
    }

    @Test
    fun gpsOffAsksUntilTurnedOn() {
        // With GPS off, start() launches a location-settings resolution as an intent sender.
        gps.setProviderEnabled(GPS_PROVIDER, false)
        start()
        val prompt = shadowOf(main).lastIntentSenderRequest
        // A cancel shows the toast and asks again with a new request.
        main.activityResultRegistry.dispatchResult(prompt.requestCode, RESULT_CANCELED, null)
        idle()
        assertEquals("GPS is required for attendance", toast)
        assertNotSame(prompt, shadowOf(main).lastIntentSenderRequest)
        gps.setProviderEnabled(GPS_PROVIDER, true)
        // Sent against the first request code: once GPS is on and OK arrives, fixes reach the
        // page.
        main.activityResultRegistry.dispatchResult(prompt.requestCode, RESULT_OK, null)
        fix(19.076, 72.8777)
        assertEquals(at(19.076, 72.8777), js)
    }

    @Test
    fun bridgeLocationCalls() {
        start()
        // getLocation shows a toast and forwards every later fix until stopLocation is called.
        bridge.getLocation()
        idle()
        assertEquals("Fetching fresh location...", toast)
        fix(28.6, 77.2)
        fix(28.7, 77.3)
        assertEquals(listOf(at(28.6, 77.2), at(28.7, 77.3)), scripts.takeLast(2))
        val count = scripts.size
        bridge.stopLocation()
        fix(28.8, 77.4)
        assertEquals(count, scripts.size)
        // getLocation after stopLocation delivers the last known fix, the one that arrived while
        // updates were stopped.
        bridge.getLocation()
        idle()
        assertEquals(at(28.8, 77.4), js)
        // startLocation resumes forwarding each new fix.
        bridge.startLocation()
        fix(28.9, 77.5)
        assertEquals(at(28.9, 77.5), js)
    }

    @Test
    fun openCameraCapturesOrAsksFirst() {
        start()
        bridge.openCamera()
        val shot = forResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.action)
        reply(RESULT_OK, asked = shot)
        // Slashes in the path appear as \/, the way the JSON writer escapes them.
        assertEquals("""onImageCaptured({"path":"${main.currentPhotoPath!!.replace("/", "\\/")}","status":"success"})""", js)
        // With CAMERA denied, openCamera asks for it first; a refusal shows a toast, and a grant
        // goes on to the capture intent.
        shadowOf(app).denyPermissions(CAMERA)
        bridge.openCamera()
        assertEquals(listOf(CAMERA), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
        answer()
        assertEquals("Camera permission denied", toast)
        bridge.openCamera()
        answer(CAMERA)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, forResult.intent.action)
    }

    @Test
    fun pickFromGalleryAndFileChooser() {
        start()
        bridge.pickFromGallery()
        val pick = forResult.intent
        assertEquals(ACTION_GET_CONTENT to "image/*", pick.action to pick.type)
        reply(RESULT_OK, Intent().setData(Uri.parse("content://media/1")), pick)
        val picked = """onImageSelected({"uri":"content:\/\/media\/1","status":"success"})"""
        assertEquals(picked, js)
        bridge.pickFromGallery()
        // A cancelled pick sends nothing, so js is unchanged.
        reply(RESULT_CANCELED)
        assertEquals(picked, js)
        val got = mutableListOf<List<Uri>?>()
        fun choose(code: Int, data: Intent?) {
            page.webChromeClient.onShowFileChooser(view, ValueCallback { got.add(it?.toList()) }, null)
            reply(code, data)
        }
        choose(RESULT_OK, Intent().setData(Uri.parse("content://media/2")))
        // OK without data means the camera option was used, so the callback gets cameraImageUri;
        // the value is read after this chooser created it, and a cancel gives null.
        choose(RESULT_OK, null)
        val camera = main.cameraImageUri!!
        choose(RESULT_CANCELED, null)
        assertEquals(listOf(listOf(Uri.parse("content://media/2")), listOf(camera), null), got)
    }

    @Test
    fun shareDataAndWhatsApp() {
        start()
        // Shares go out through a chooser, and the actual share intent sits in its EXTRA_INTENT.
        fun sent() = started!!.getParcelableExtra(EXTRA_INTENT, Intent::class.java)!!
        bridge.shareData("""{"text":"Results out"}""")
        var sent = sent()
        assertEquals("text/plain" to "Results out", sent.type to sent.getStringExtra(EXTRA_TEXT))
        val photo = File(app.cacheDir, "p.jpg").apply { writeText("x") }
        bridge.shareData("""{"text":"Photo","imagePath":"${photo.path}"}""")
        sent = sent()
        assertEquals("image/*" to "Photo", sent.type to sent.getStringExtra(EXTRA_TEXT))
        assertEquals("${FP}p.jpg", stream(sent))
        // Malformed JSON shows the invalid-data toast.
        bridge.shareData("{text:")
        assertEquals("Invalid share data", toast)

        // Without an image, a text intent is aimed straight at the package named in the code.
        bridge.shareWhatsApp("Hi", null)
        sent = started!!
        assertEquals(listOf("com.whatsapp", "text/plain", "Hi"), listOf(sent.`package`, sent.type, sent.getStringExtra(EXTRA_TEXT)))
        // An image data URL is decoded into whatsapp_share.png in the cache, and the test checks
        // its bytes.
        bridge.shareWhatsApp("Pic", "data:image/png;base64,AQID")
        sent = started!!
        assertEquals("image/*" to "${FP}whatsapp_share.png", sent.type to stream(sent))
        assertEquals(listOf<Byte>(1, 2, 3), File(app.cacheDir, "whatsapp_share.png").readBytes().toList())
        // With activity checking on, an intent that no activity resolves fails to start, and the
        // app reports the package as missing.
        shadowOf(app).checkActivities(true)
        bridge.shareWhatsApp("Hi", null)
        assertEquals("WhatsApp is not installed", toast)
        // Undecodable image data is reported as invalid share data, and nothing is started.
        bridge.shareWhatsApp("Notice", "data:image/png;base64,@@not*base64@@")
        assertEquals("Invalid share data" to null, toast to started)
    }

    @Test
    fun sharingIntoTheAppOnCreateAndNewIntent() {
        // The share arrives in the launching intent, and the quotes in the text are escaped in the
        // script argument.
        val c = start(intent = share("text/plain").putExtra(EXTRA_TEXT, "Say \"hi\""))
        assertEquals("""onTextShared("Say \"hi\"")""", scripts.first())
        fun send(i: Intent) = c.newIntent(i).also { idle() }
        send(share("image/jpeg").putExtra(EXTRA_STREAM, Uri.parse("content://gallery/7")))
        val image = """onImageShared({"uri":"content:\/\/gallery\/7"})"""
        assertEquals(image, js)
        // A PDF share produces no script, so js is still the image one.
        send(share("application/pdf").putExtra(EXTRA_TEXT, "doc"))
        assertEquals(image, js)
        send(share("text/plain").putExtra(EXTRA_STREAM, Uri.parse("content://files/notes.txt"))) // a text file: no EXTRA_TEXT
        // A text share without EXTRA_TEXT sends an empty string.
        assertEquals("""onTextShared("")""", js)
    }

    @Test
    fun backKeyGoesBackThenAsksToExit() {
        start()
        /** The system's Back key: down, then up, through the window's dispatch. */
        fun back() = listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { main.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }
        // While the WebView can go back, Back navigates the page instead of heading to exit.
        page.setCanGoBack(true)
        back()
        assertEquals(1, page.goBackInvocations)
        page.setCanGoBack(false)
        // The first Back at the root only shows a toast.
        back()
        assertEquals("Press back again to exit", toast)
        Thread.sleep(2100) // the app reads the wall clock
        // More than two seconds later the earlier press no longer counts, so this press shows no
        // dialog.
        back()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        // A second press inside the window brings up the Exit App dialog, and accepting it
        // finishes the activity.
        back()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Exit App", shadowOf(dialog).title)
        dialog.getButton(BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(main.isFinishing)
    }

    @Test
    fun pushTokenAndMessagesReachThePage() {
        start()
        val token = FirebaseMessaging.getInstance().token.result
        // The push token is stored in a portal cookie and sent to the page at start-up behind a
        // typeof guard.
        assertTrue(CookieManager.getInstance().getCookie(P).contains("fcm_token=$token"))
        assertEquals("if(typeof onFcmTokenReceived === 'function') onFcmTokenReceived(\"$token\");", js)
        bridge.getFcmToken()
        idle()
        // getFcmToken calls the page function directly, without the guard.
        assertEquals("onFcmTokenReceived(\"$token\")", js)
        // A data message is sent to the page as a JSON object and also posted as a notification on
        // campus_alerts.
        Robolectric.buildService(PushMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage(mapOf("title" to "Exam", "body" to "Maths at 9")))
        idle()
        assertEquals("""onFcmMessageReceived({"title":"Exam","body":"Maths at 9"})""", js)
        val note = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("campus_alerts" to "Exam", note.channelId to note.extras.getString("android.title"))
        // A broadcast whose data is not JSON reaches the page as a quoted string.
        app.sendBroadcast(Intent("com.bravitor.app.FCM_MESSAGE").setPackage(app.packageName).putExtra("data", "plain text"))
        idle()
        assertEquals("onFcmMessageReceived(\"plain text\")", js)
    }
}
