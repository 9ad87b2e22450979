/*
 * Reports whether the device has a connected active network; having no active network counts as
 * not connected.
 */
package com.nortedor.ddca.utilities

import android.content.Context
import android.net.ConnectivityManager

class NetworkChecker(context: Context) {

    private val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    val isConnected: Boolean get() = manager.activeNetworkInfo?.isConnected == true
}
