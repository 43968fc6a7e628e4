package io.zentenia.app

import android.net.ConnectivityManager
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import io.zentenia.app.device.DiscoveryActivity
import io.zentenia.app.manager.HttpManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DiscoveryTest {

    private lateinit var discovery: DiscoveryActivity
    /**
     * A getter, so the view is looked up again in the current discovery on every read.
     */
    private val list get() = discovery.findViewById<ListView>(R.id.list_view)

    @Before
    fun openDiscovery() {
        logIn()
        discovery = Robolectric.buildActivity(DiscoveryActivity::class.java).setup().get()
    }

    private fun row(ip: String): View {
        // Finds the row by its ip text rather than by its position, so the test does not depend on
        // the order in which rows were added.
        val position = (0 until list.adapter.count).first { list.adapter.getView(it, null, list).findViewById<TextView>(R.id.text_ip).text == ip }
        // getView with no convertView builds a fresh row, so its texts and button visibility
        // reflect the adapter's data as it is now.
        return list.adapter.getView(position, null, list)
    }

    private fun status(ip: String) = row(ip).findViewById<TextView>(R.id.text_status).text.toString()

    private fun shown(ip: String, button: Int) = row(ip).findViewById<Button>(button).visibility == View.VISIBLE

    /** Taps a row's button and waits for the toast and the status refresh that follow success. */
    private fun tap(ip: String, button: Int, toast: String, label: Int) {
        row(ip).findViewById<Button>(button).performClick()
        // Both must hold at once, because the success toast alone could arrive before the status
        // refresh.
        waitUntil { ShadowToast.getTextOfLatestToast() == toast && status(ip) == discovery.getString(label) }
    }

    @Test
    fun scanListsDevicesThenBindStartAndStopFollowTheirState() {
        setNetwork(ConnectivityManager.TYPE_WIFI)
        discovery.findViewById<Button>(R.id.button_search).performClick()
        val unbound = discovery.getString(R.string.label_unbind)
        // The scan gets 60 seconds instead of the default 10. It counts as done only when progress
        // reaches 260, exactly two rows are listed and both read unbound.
        waitUntil(60) {
            discovery.findViewById<ProgressBar>(R.id.progress_bar).progress == 260 && list.adapter.count == 2 &&
                    status("127.0.0.2") == unbound && status("127.0.0.3") == unbound
        }
        assertEquals("02:00:00:00:00:03", row("127.0.0.3").findViewById<TextView>(R.id.text_mac).text)
        assertTrue(shown("127.0.0.2", R.id.button_bind) && !shown("127.0.0.2", R.id.button_start))

        tap("127.0.0.2", R.id.button_bind, "绑定成功", R.string.label_stopped)
        assertEquals(ACCOUNT, JSONObject(HttpManager.get("http://127.0.0.2:9017/status")).getString("email"))
        assertTrue(shown("127.0.0.2", R.id.button_start) && !shown("127.0.0.2", R.id.button_bind))

        tap("127.0.0.2", R.id.button_start, "启动成功", R.string.label_running)
        assertTrue(shown("127.0.0.2", R.id.button_stop) && !shown("127.0.0.2", R.id.button_start))

        tap("127.0.0.2", R.id.button_stop, "停止成功", R.string.label_stopped)
        // The actions on one row leave the other device's state untouched.
        assertEquals(unbound, status("127.0.0.3"))
    }

    @Test
    fun noWifiShowsTheNoticeAndLeavesTheListEmpty() {
        // A mobile network is connected but is not Wi-Fi, so the search stops at a dialog.
        setNetwork(ConnectivityManager.TYPE_MOBILE)
        discovery.findViewById<Button>(R.id.button_search).performClick()
        waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }

        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // The list stays empty because no scan ran.
        assertEquals(0, list.adapter.count)
    }

    companion object {
        @ClassRule @JvmField
        val standIns = devices("127.0.0.2", "127.0.0.3")
    }
}
