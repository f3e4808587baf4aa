/*
 * Fetches a JSON update description from the configured URL and, on request, opens its download
 * URL with an ACTION_VIEW intent.
 */
package com.fenriren.nextv.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import common.AppConfig
import java.net.URL
import org.json.JSONObject

class Update(val versionCode: Int, val changelog: String?, val url: String)

class Updater(private val appConfig: AppConfig) {
    /** Null when there is none or it cannot be read. */
    fun checkForUpdate(): Update? = runCatching {
        val json = JSONObject(URL(appConfig.updateUrl).readText())
        // A missing versionCode or url throws, so the result is null; an absent or empty changelog
        // becomes null.
        Update(json.getInt("versionCode"), json.optString("changelog").ifEmpty { null }, json.getString("url"))
    }.getOrNull()

    fun install(activity: Activity, update: Update) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(update.url)))
    }
}
