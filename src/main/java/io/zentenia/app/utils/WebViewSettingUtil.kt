/*
 * Applies one fixed set of settings to a given WebView: JavaScript, storage, geolocation and
 * autoplay are on, pages bypass the cache, and font sizes are fixed.
 */
package io.zentenia.app.utils

import android.annotation.SuppressLint
import android.os.Build
import android.webkit.WebSettings
import android.webkit.WebView

@SuppressLint("SetJavaScriptEnabled")
object WebViewSettingUtil {

    @SuppressLint("SetJavaScriptEnabled")
    fun setWebView(webView: WebView) {
        with(webView.settings) {
            allowContentAccess = true
            javaScriptEnabled = true
            useWideViewPort = true //设置此属性，可任意比例缩放
            domStorageEnabled = true
            databaseEnabled = true

            setGeolocationEnabled(true)// 启用地理定位
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL

            // mediaPlaybackRequiresUserGesture exists only from API 17, so older devices skip this
            // line.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mediaPlaybackRequiresUserGesture = false
            }

            cacheMode = WebSettings.LOAD_NO_CACHE
            setMinimumFontSize(1)
            setMinimumLogicalFontSize(1)
            setDefaultFixedFontSize(36)
            setDefaultFontSize(36)

            // If a call here throws, the exception is printed and the calls after it in this block
            // are skipped, so those settings keep their prior values.
            try {
                // 开启 Application Caches 功能
                setAppCacheEnabled(true)
                setAllowFileAccessFromFileURLs(false)
                allowFileAccess = true
                allowUniversalAccessFromFileURLs = false
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
