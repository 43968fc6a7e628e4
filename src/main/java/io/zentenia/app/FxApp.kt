package io.zentenia.app

import android.app.Application
import android.content.Context

/**
 * The Application: keeps its context for the classes that have none of their own.
 */
class FxApp : Application() {

    override fun onCreate() {
        super.onCreate()
        sAppContext = this
    }

    companion object {
        private lateinit var sAppContext: Context

        @JvmStatic
        fun getAppContext(): Context = sAppContext
    }
}
