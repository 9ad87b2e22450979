/*
 * Splash screen that gets the needed permissions, checks the network, and either signs in again
 * with stored credentials or opens the login screen. On API 23 and up, onCreate may first send the
 * user to the overlay settings page, then calls checkPermissions. Each path, whether a permission
 * result or a return from settings, ends in checkConnectionAndProceed. A saved sign-in sends a
 * request tagged "signIn" and this activity receives the reply. onResponse then opens MainActivity
 * or shows a dialog, and wraps its UI work in runOnUiThread.
 */
package com.nortedor.ddca.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import com.nortedor.ddca.R
import com.nortedor.ddca.api.ApiRequest
import com.nortedor.ddca.dialogs.LoadingDialog
import com.nortedor.ddca.dialogs.MessageDialog
import com.nortedor.ddca.interfaces.ApiCallback
import com.nortedor.ddca.utilities.AppController
import com.nortedor.ddca.utilities.Globals
import com.nortedor.ddca.utilities.NetworkChecker
import com.nortedor.ddca.utilities.UserInfoParser
import org.json.JSONException
import org.json.JSONObject

class SplashActivity : AppCompatActivity(), ApiCallback {

    /**
     * Wait before opening the login screen when no saved session exists, so the splash shows for
     * one second.
     */
    private val splashDelayMillis: Long = 1000
    private val permissionRequestCode = 1
    private val overlayRequestCode = 1234
    private var progressDialog: LoadingDialog? = null

    /**
     * Requested together. If any one is missing, the whole array is requested again.
     */
    private val requiredPermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_SMS,
        Manifest.permission.READ_CONTACTS
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash1)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val brand = Build.BRAND.toLowerCase()
            // Lenovo devices are asked for the overlay permission before the runtime permissions
            if (brand.contains("lenovo")) {
                requestOverlayPermission()
            } else {
                checkPermissions()
            }
        } else {
            // Below API 23 the permissions are granted at install, so no runtime request is made.
            checkConnectionAndProceed()
        }
    }

    private fun checkPermissions() {
        // True if at least one of the three permissions is not granted yet.
        val hasUngrantedPermission = requiredPermissions.any {
            ActivityCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
        }

        if (!hasUngrantedPermission) {
            checkConnectionAndProceed()
        } else {
            ActivityCompat.requestPermissions(this, requiredPermissions, permissionRequestCode)
        }
    }

    private fun checkConnectionAndProceed() {
        val networkChecker = NetworkChecker(this)
        if (networkChecker.isConnected) {
            val controller = applicationContext as AppController
            if (controller.isLoggedIn) {
                signInWithStoredCredentials()
            } else {
                // The screen is only left after the delay. Handler() binds to the main looper,
                // since onCreate runs on it.
                Handler().postDelayed({ openLoginScreen() }, splashDelayMillis)
            }
        } else {
            val message = resources.getString(R.string.noInternetConnectionMessage)
            // Dismissing the dialog finishes the activity, so with no network the app goes no
            // further.
            MessageDialog(this, "Alert!", message).apply { setOnDismissListener { finish() } }.show()
        }
    }

    private fun openLoginScreen() {
        startActivity(Intent(this, Login::class.java))
        finish()
    }

    private fun signInWithStoredCredentials() {
        val controller = applicationContext as AppController
        val simNumber = controller.mobileNo
        val authToken = controller.authToken

        // Both values are needed. A blank number or a null token sends the user to login.
        if (simNumber.isNotEmpty() && authToken != null) {
            // The null check keeps a second call from opening a second loader. The loader cannot
            // be cancelled, so only the reply or an error removes it.
            if (progressDialog == null) {
                progressDialog = LoadingDialog(this).apply {
                    setCancelable(false)
                    show()
                }
            }

            // The "signIn" tag is what onResponse checks before it opens MainActivity.
            ApiRequest().send(Globals.signInUrl, simNumber, authToken, this, "signIn")
        } else {
            openLoginScreen()
        }
    }

    private fun requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (!Settings.canDrawOverlays(this)) {
                    val intent = Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:$packageName")
                    )
                    // The result comes back in onActivityResult, matched by overlayRequestCode.
                    startActivityForResult(intent, overlayRequestCode)
                } else {
                    checkPermissions()
                }
            } catch (e: Exception) {
                // Any failure to open the settings page still moves the flow on to the permission
                // check.
                checkPermissions()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == overlayRequestCode) {
            // Runs whatever the user chose in settings. Only the request code is checked.
            checkPermissions()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Goes on whether or not the permissions were granted. Request code and results are not
        // read.
        checkConnectionAndProceed()
    }

    override fun onResponse(response: String?, tag: String?) {
        // The loader is removed before anything else, so every branch below, including the silent
        // null return, leaves no loader on screen.
        runOnUiThread { getProgressDialog()?.dismissLoader() }

        // HTML error pages are caught before JSON parsing. Otherwise JSONObject would throw, and
        // its error would show in place of the 404 message.
        if (response != null && (response.contains("404 Not Found") || response.contains("DOCTYPE"))) {
            runOnUiThread {
                val title = resources.getString(R.string.title404)
                val message = resources.getString(R.string.error_message404)
                MessageDialog(this@SplashActivity, title, message).show()
            }
            return
        }

        // A null reply ends the flow with no dialog and no next screen.
        if (response == null) return

        try {
            val jsonObject = JSONObject(response)
            // getInt and getString throw JSONException if a key is missing, which leads to onError
            // below.
            val statusCode = jsonObject.getInt("statusCode")
            val message = jsonObject.getString("message")

            // A status of 0 means success. Success with any tag other than "signIn" does nothing.
            if (statusCode == 0) {
                if (tag == "signIn") {
                    val currentUser = UserInfoParser().parse(response)
                    (applicationContext as AppController).isLoggedIn = true

                    runOnUiThread {
                        val intent = Intent(applicationContext, MainActivity::class.java)
                        intent.putExtra("userInfo", currentUser)
                        // Stored both in the intent extra and in Globals, for screens that read
                        // either one.
                        Globals.currentUser = currentUser
                        startActivity(intent)
                        finish()
                        overridePendingTransition(R.anim.left_in, R.anim.right_out)
                    }
                }
            } else {
                runOnUiThread {
                    MessageDialog(this@SplashActivity, "Alert!", message).show()
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            // Passes the parse error text to the error dialog.
            onError(e.message, tag)
        }
    }

    override fun onError(message: String?, tag: String?) {
        runOnUiThread {
            getProgressDialog()?.dismissLoader()
            MessageDialog(this@SplashActivity, "Error!", message).show()
        }
    }

    /**
     * Returns null until signInWithStoredCredentials creates the loader.
     */
    fun getProgressDialog() = progressDialog
}
