/*
 * Robolectric tests of SplashActivity's start-up paths: permissions, the Lenovo overlay prompt,
 * the no-network alert, the timed hand-off to Login, and sign-in with stored credentials against a
 * local SignInServer. Tests advance the main looper's clock, or poll until the expected dialog or
 * activity appears.
 */
package com.nortedor.ddca

import android.Manifest.permission.*
import android.app.Activity
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.Settings
import com.nortedor.ddca.activities.*
import com.nortedor.ddca.utilities.Globals
import java.time.Duration
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import stubs.SignInServer

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val permissions = arrayOf(WRITE_EXTERNAL_STORAGE, READ_SMS, READ_CONTACTS)
    private val server = SignInServer(Triple("5550100", "token-1", "Ana Ruiz"))

    /**
     * Runs before each test so that splash signs in against this test's server and port.
     */
    @Before fun pointAtServer() { Globals.signInUrl = server.url }

    @After fun stopServer() = server.stop()

    /**
     * Grants only the listed permissions, all three by default, then runs the full create, start
     * and resume lifecycle.
     */
    private fun start(vararg granted: String = permissions): SplashActivity {
        shadowOf(app).grantPermissions(*granted)
        return Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    }

    /**
     * Writes the keys AppController reads, using commit so they are saved before the activity
     * starts.
     */
    private fun store(mobileNo: String, token: String = "token-1") = app.getSharedPreferences("user", 0).edit()
        .putBoolean("isLoggedIn", true).putString("mobileNo", mobileNo).putString("authToken", token).commit()

    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Polls up to 500 times, idling the looper and sleeping 10 ms between tries (about 5 s),
     * because sign-in replies arrive from ApiRequest's worker thread.
     */
    private fun <T> await(value: () -> T?): T {
        repeat(500) { idle(); value()?.let { return it }; Thread.sleep(10) }
        throw AssertionError("timed out")
    }

    private fun assertAlert(title: String, message: String) {
        val dialog = shadowOf(await { ShadowAlertDialog.getLatestAlertDialog() })
        assertEquals(title, dialog.title.toString())
        assertEquals(message, dialog.message.toString())
    }

    private fun assertLoginOpened(splash: SplashActivity) {
        assertEquals(Login::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    /**
     * WRITE_EXTERNAL_STORAGE is withheld, yet all three permissions are requested, and a denial
     * (-1) in the result still leads on to Login.
     */
    @Test fun oneMissingPermissionAsksForAllThenAnyResultGoesOn() {
        val splash = start(READ_SMS, READ_CONTACTS)
        val request = shadowOf(splash).lastRequestedPermission
        assertArrayEquals(permissions, request.requestedPermissions)
        splash.onRequestPermissionsResult(request.requestCode, permissions, intArrayOf(-1, 0, 0))
        idle(1000)
        assertLoginOpened(splash)
    }

    @Test fun lenovoAsksForOverlayFirstThenPermissions() {
        // On a Lenovo device without overlay permission, splash first opens the overlay settings
        // for its package; cancelling there still continues to Login.
        ShadowBuild.setBrand("Lenovo")
        ShadowSettings.setCanDrawOverlays(false)
        val splash = start()
        val overlay = shadowOf(splash).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.action)
        assertEquals("package:com.nortedor.ddca", overlay.dataString)
        shadowOf(splash).receiveResult(overlay, Activity.RESULT_CANCELED, null)
        idle(1000)
        assertLoginOpened(splash)
    }

    @Test fun noConnectionAlertsAndFinishes() {
        // With no active network the alert appears, and the activity finishes only once the alert
        // is dismissed.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val splash = start()
        assertAlert("Alert!", app.getString(R.string.noInternetConnectionMessage))
        assertFalse(splash.isFinishing)
        ShadowDialog.getLatestDialog().dismiss()
        idle()
        assertTrue(splash.isFinishing)
    }

    @Test fun nobodySignedInOpensLoginAfterTheDelay() {
        val splash = start()
        // With all permissions granted nothing is requested, and Login opens at 1000 ms but not
        // yet at 900.
        assertNull(shadowOf(splash).lastRequestedPermission)
        idle(900)
        assertNull(shadowOf(splash).peekNextStartedActivity())
        idle(100)
        assertLoginOpened(splash)
    }

    @Test fun storedCredentialsSignInAndShowTheUser() {
        // An empty stored mobile number opens Login instead of signing in.
        store("")
        assertLoginOpened(start())
        store("5550100")
        val splash = start()
        // With a real number the loader shows while the request runs, and the started intent
        // carries the parsed user.
        assertTrue(splash.getProgressDialog()!!.isShowing)
        val intent = await { shadowOf(splash).nextStartedActivity }
        assertEquals("Ana Ruiz", Globals.currentUser!!.name)
        assertEquals("Ana Ruiz", Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().title)
    }

    @Test fun refusedTokenShowsTheServersMessage() {
        // token-2 does not match the server's token, so the server's message is shown.
        store("5550100", "token-2")
        start()
        assertAlert("Alert!", "Invalid token")
    }

    @Test fun htmlNotFoundPageShows404Dialog() {
        // The server has no handler at this path, so it answers 404.
        Globals.signInUrl = server.url.replace("signIn", "missing")
        store("5550100")
        start()
        assertAlert(app.getString(R.string.title404), app.getString(R.string.error_message404))
    }

    @Test fun unreachableServerShowsTheErrorAndDropsTheLoader() {
        // Stopping the server first makes the connection fail, so the exception message reaches
        // the Error! alert and the loader is dismissed.
        server.stop()
        store("5550100")
        val splash = start()
        assertAlert("Error!", "Connection refused")
        assertFalse(splash.getProgressDialog()!!.isShowing)
    }
}
