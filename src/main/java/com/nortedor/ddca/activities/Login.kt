/*
 * Activity with no behaviour of its own beyond AppCompatActivity's.
 */
package com.nortedor.ddca.activities

import android.support.v7.app.AppCompatActivity

class Login : AppCompatActivity()
