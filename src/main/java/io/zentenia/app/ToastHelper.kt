package io.zentenia.app

import android.os.Handler
import android.os.Looper
import android.widget.Toast

/**
 * Shows a toast from any thread: it is posted to the main thread.
 */
object ToastHelper {

    @JvmStatic
    fun show(text: String, duration: Int) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(FxApp.getAppContext(), text, duration).show()
        }
    }
}
