package io.zentenia.app

import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.ProgressBar
import io.zentenia.app.device.DiscoveryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun launcherFromTheManifestShowsTheLoginForm() {
        // The test context is the app instance itself, so FxApp's onCreate has run and its stored
        // context is set.
        assertTrue(context is FxApp)
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // The launch intent comes from the manifest, so this fails if another activity is made the
        // launcher.
        assertEquals(LoginActivity::class.java.name, launch.component!!.className)

        val login = Robolectric.buildActivity(LoginActivity::class.java, launch).setup().get()
        assertNotNull(login.findViewById<EditText>(R.id.email))
        assertNotNull(login.findViewById<EditText>(R.id.password))
        assertNotNull(login.findViewById<Button>(R.id.email_sign_in_button))
    }

    @Test
    fun mainAndDiscoveryOpenWithTheirLayouts() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNotNull(main.findViewById<Button>(R.id.button_discovery))
        assertNotNull(main.findViewById<Button>(R.id.button_logout))

        val discovery = Robolectric.buildActivity(DiscoveryActivity::class.java).setup().get()
        // This is the same max that DiscoveryTest waits for the progress to reach when a scan
        // ends.
        assertEquals(260, discovery.findViewById<ProgressBar>(R.id.progress_bar).max)
        // The adapter is set during setup, before any search is made.
        assertNotNull(discovery.findViewById<ListView>(R.id.list_view).adapter)
    }
}
