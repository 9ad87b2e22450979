package com.nortedor.ddca.utilities

import java.io.Serializable
import org.json.JSONObject

data class UserInfo(val mobileNo: String, val name: String) : Serializable

class UserInfoParser {
    fun parse(response: String) = JSONObject(response).run { UserInfo(getString("mobileNo"), getString("name")) }
}
