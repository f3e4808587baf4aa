package common

import android.util.Log

/** versionCode is the manifest's; the URLs are the update_url and sync_url settings. */
data class AppConfig(val versionCode: Int, val updateUrl: String, val syncUrl: String)

object Logger {
    fun log(text: String) {
        Log.i("NexTv", text)
    }
}
