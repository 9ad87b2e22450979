/*
 * Parses the name from a JSON reply into a Serializable UserInfo; a missing name makes getString
 * throw.
 */
package com.nortedor.ddca.utilities

import java.io.Serializable
import org.json.JSONObject

data class UserInfo(val name: String) : Serializable

class UserInfoParser {
    fun parse(response: String) = UserInfo(JSONObject(response).getString("name"))
}
