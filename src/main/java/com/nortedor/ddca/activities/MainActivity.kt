/*
 * Shows the signed-in user's name as the screen title, read from the Serializable UserInfo extra
 * stored under the key userInfo.
 */
package com.nortedor.ddca.activities

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.nortedor.ddca.utilities.UserInfo

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = (intent.getSerializableExtra("userInfo") as UserInfo).name
    }
}
