package io.zentenia.app

import android.net.ConnectivityManager
import android.webkit.WebSettings
import android.webkit.WebView
import io.reactivex.rxjava3.core.Observable
import io.zentenia.app.base.extensions.subscribeAsync
import io.zentenia.app.device.DiscoveryActivity
import io.zentenia.app.manager.UserManager
import io.zentenia.app.utils.NetWorkUtils
import io.zentenia.app.utils.ToastUtils
import io.zentenia.app.utils.WebViewSettingUtil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class OtherCallsTest {

    @Test
    fun toastsShowTextAndResources() {
        ToastUtils.showToast("文本")
        assertEquals("文本", ShadowToast.getTextOfLatestToast())
        ToastUtils.showToast(R.string.label_running)
        assertEquals(context.getString(R.string.label_running), ShadowToast.getTextOfLatestToast())
        // The extra argument leaves the text unchanged: only the resource's string is shown.
        ToastUtils.showToast(R.string.label_stopped, "x")
        assertEquals(context.getString(R.string.label_stopped), ShadowToast.getTextOfLatestToast())

        // ToastHelper posts to the main looper, so the toast appears only after the worker has
        // ended and the looper is idled.
        val worker = Thread { ToastHelper.show("来自后台", 1) }
        worker.start()
        worker.join()
        ShadowLooper.idleMainLooper()
        assertEquals("来自后台", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun networkChecksTellWifiFromOtherNetworksAndNone() {
        setNetwork(ConnectivityManager.TYPE_WIFI)
        assertTrue(NetWorkUtils.isAvailable() && DiscoveryActivity.isWifiAvailable(context))
        // A connected mobile network counts as available but not as Wi-Fi.
        setNetwork(ConnectivityManager.TYPE_MOBILE)
        assertTrue(NetWorkUtils.isAvailable())
        assertFalse(DiscoveryActivity.isWifiAvailable(context))
        // null leaves no active network, so both checks must be false.
        setNetwork(null)
        assertFalse(NetWorkUtils.isAvailable() || DiscoveryActivity.isWifiAvailable(context))
    }

    @Test
    fun webViewKeepsTheSettings() {
        val webView = WebView(context)
        WebViewSettingUtil.setWebView(webView)
        with(webView.settings) {
            assertTrue(javaScriptEnabled && domStorageEnabled && databaseEnabled && useWideViewPort)
            assertFalse(mediaPlaybackRequiresUserGesture)
            assertEquals(WebSettings.LOAD_NO_CACHE, cacheMode)
            assertEquals(36, defaultFontSize)
            assertEquals(1, minimumFontSize)
        }
    }

    @Test
    fun subscribeAsyncRunsTheSourceOffTheCallingThread() {
        val done = CountDownLatch(1)
        var ranOn: Thread? = null
        // The callable records its thread and counts down the latch. The test waits up to 5
        // seconds, then checks that the thread was not the test's own.
        Observable.fromCallable { ranOn = Thread.currentThread(); done.countDown() }.subscribeAsync()
        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertNotSame(Thread.currentThread(), ranOn)
    }

    @Test
    fun revenueListHoldsTheConsolesEntriesOrNull() {
        val console = startConsole()
        try {
            System.setProperty("zentenia.server", CONSOLE)
            val list = UserManager.getRevenueList()
            assertEquals(2, list.size)
            assertEquals("2026-10", (list[0] as JSONObject).getString("month"))

            // A root one level deeper gets a reply that is not a JSON array, and getRevenueList
            // then gives null instead of throwing.
            System.setProperty("zentenia.server", CONSOLE + "api/web/")
            assertNull("not an array", UserManager.getRevenueList())
        } finally {
            stop(console)
        }
        // With the console stopped, the same root gets no answer, and the result is null.
        System.setProperty("zentenia.server", CONSOLE)
        assertNull("no answer", UserManager.getRevenueList())
    }
}
