package io.zentenia.app

import android.app.ProgressDialog
import io.zentenia.app.manager.FxGetTask
import io.zentenia.app.manager.FxPostTask
import io.zentenia.app.manager.IFxTaskListener
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class FxTaskTest {

    /**
     * Built lazily, and JUnit makes a new test instance per test, so each test gets its own set-up
     * MainActivity to show dialogs over.
     */
    private val activity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }

    /** Records the callbacks in the order they come, and the result. */
    private class Recorder : IFxTaskListener {
        /**
         * The list is synchronized because callbacks may come from a worker thread while waitUntil
         * reads it on the test thread.
         */
        val calls: MutableList<String> = Collections.synchronizedList(mutableListOf())
        var result: String? = null
        override fun onPreExecute(tag: String) { calls += "pre:$tag" }
        override fun doInBackground(tag: String) { calls += "background:$tag" }
        override fun onPostExecute(tag: String) { calls += "post:$tag" }
        override fun didFinishFxTask(tag: String, result: String?) { calls += "finish:$tag"; this.result = result }
    }

    private fun Recorder.finished(tag: String): Recorder {
        // Four entries means every callback has come. waitUntil idles the main looper so that
        // callbacks posted there can run.
        waitUntil { calls.size == 4 }
        assertEquals(listOf("pre:$tag", "background:$tag", "post:$tag", "finish:$tag"), calls)
        return this
    }

    @Test
    fun getTaskWithLoadingHandsOnTheReply() {
        val listener = Recorder()
        FxGetTask(activity, "get", true, listener).execute("http://127.0.0.6:9017/status")
        // Read right after execute, before any looper idling, so the dialog is already showing at
        // this point.
        val dialog = ShadowDialog.getLatestDialog() as ProgressDialog
        assertTrue(dialog.isShowing)

        listener.finished("get")
        assertTrue(JSONObject(listener.result!!).getJSONObject("status").has("bound"))
        // By the time finish is recorded, the dialog has been dismissed.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun postTaskPostsTheParamsAsAForm() {
        val listener = Recorder()
        FxPostTask(activity, "post", false, listener).execute("http://127.0.0.6:9017/bound", mapOf("email" to ACCOUNT))

        assertEquals(200, JSONObject(listener.finished("post").result!!).getInt("code"))
    }

    @Test
    fun nothingAnsweringGivesNull() {
        val listener = Recorder()
        FxGetTask(activity, "silent", false, listener).execute("http://127.0.0.9:9017/status")
        assertNull(listener.finished("silent").result)
    }

    companion object {
        @ClassRule @JvmField
        val standIns = devices("127.0.0.6")
    }
}
