/*
 * Shows the main layout and wires its two buttons. One starts DiscoveryActivity on top of this
 * screen. The other clears the login through UserManager, starts LoginActivity and finishes this
 * screen.
 */
package io.zentenia.app

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import io.zentenia.app.base.BaseActivity
import io.zentenia.app.device.DiscoveryActivity
import io.zentenia.app.manager.UserManager

/**
 * The screen after login: opens device discovery, or logs out back to the login screen.
 */
class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<Button>(R.id.button_discovery).setOnClickListener {
            startActivity(Intent(this, DiscoveryActivity::class.java))
        }
        findViewById<Button>(R.id.button_logout).setOnClickListener {
            // The user is cleared before LoginActivity starts, and LoginTest expects isLogin to be
            // false and User.load to return null afterwards.
            UserManager.logout(this)
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
    }
}
