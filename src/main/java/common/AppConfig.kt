/*
 * Startup settings for version and endpoints, plus info logging under one tag.
 */
package common

import android.util.Log

data class AppConfig(val versionCode: Int, val updateUrl: String, val syncUrl: String)

object Logger {
    fun log(text: String) {
        Log.i("NexTv", text)
    }
}
