/*
 * Process-wide mutable state: where sign-in requests go and the user who signed in.
 */
package com.nortedor.ddca.utilities

object Globals {
    // The sign-in server; the tests point it at their stand-in.
    var signInUrl = "http://localhost:8080/signIn"
    var currentUser: UserInfo? = null
}
