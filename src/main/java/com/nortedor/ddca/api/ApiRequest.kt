/*
 * Posts a mobile number and auth token as a form on a new thread and reports through ApiCallback,
 * passing the caller's tag back unchanged. Both callbacks therefore run on that worker thread, not
 * on the main thread.
 */
package com.nortedor.ddca.api

import com.nortedor.ddca.interfaces.ApiCallback
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

class ApiRequest {

    // Posts the form on a background thread; an error status's body is a response too.
    fun send(url: String, mobileNo: String, authToken: String, callback: ApiCallback, tag: String) {
        Thread {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.doOutput = true
                val form = "mobileNo=" + URLEncoder.encode(mobileNo, "UTF-8") + "&authToken=" + URLEncoder.encode(authToken, "UTF-8")
                connection.outputStream.use { it.write(form.toByteArray()) }
                // Statuses of 400 and up read errorStream, which can be null; that gives a null
                // response.
                val body = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
                callback.onResponse(body?.bufferedReader()?.use { it.readText() }, tag)
            } catch (e: Exception) {
                callback.onError(e.message, tag)
            }
        }.start()
    }
}
