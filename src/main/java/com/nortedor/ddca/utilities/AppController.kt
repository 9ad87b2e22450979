/*
 * Application exposing sign-in state kept in the private user preferences file, which is reread on
 * every access rather than cached.
 */
package com.nortedor.ddca.utilities

import android.app.Application

class AppController : Application() {

    private val preferences get() = getSharedPreferences("user", MODE_PRIVATE)

    var isLoggedIn: Boolean
        get() = preferences.getBoolean("isLoggedIn", false)
        set(value) = preferences.edit().putBoolean("isLoggedIn", value).apply()

    /**
     * A missing number reads as an empty string, while authToken stays nullable.
     */
    val mobileNo: String get() = preferences.getString("mobileNo", null) ?: ""

    val authToken: String? get() = preferences.getString("authToken", null)
}
