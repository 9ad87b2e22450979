/*
 * Receives ApiRequest's reply body or an exception's message, plus the caller's tag.
 */
package com.nortedor.ddca.interfaces

interface ApiCallback {
    fun onResponse(response: String?, tag: String?)
    fun onError(message: String?, tag: String?)
}
