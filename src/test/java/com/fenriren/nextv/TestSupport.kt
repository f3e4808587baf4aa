package com.fenriren.nextv

import android.os.Looper
import androidx.work.testing.WorkManagerTestInitHelper
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import repository.CurrentProfile

/** Starts stubs/server.py on the settings' port 8765 unless it runs. */
object Stub {
    val playlist = "http://localhost:8765/playlist.m3u"

    init {
        if (runCatching { get("/update.json") }.isFailure) {
            val process = ProcessBuilder("python3", "stubs/server.py", "8765").redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
            Runtime.getRuntime().addShutdownHook(Thread(process::destroy))
            repeat(100) { if (runCatching { get("/update.json") }.isFailure) Thread.sleep(100) }
        }
    }

    fun get(path: String) = URL("http://localhost:8765$path").readText()

    fun post(path: String, body: String) = (URL("http://localhost:8765$path").openConnection() as HttpURLConnection).run {
        doOutput = true
        outputStream.use { it.write(body.toByteArray()) }
        responseCode
    }
}

/** Writes profiles p0, p1, ... of the given playlists and clears the current profile. */
fun writeProfiles(vararg urls: String) {
    val app = RuntimeEnvironment.getApplication()
    WorkManagerTestInitHelper.initializeTestWorkManager(app)
    val profiles = urls.mapIndexed { i, url -> JSONObject(mapOf("uuid" to "p$i", "name" to "P$i", "url" to url)) }
    File(app.filesDir, "profiles.json").writeText(JSONArray(profiles).toString())
    CurrentProfile.value = null
}

fun startActivity(intent: android.content.Intent? = null) = Robolectric.buildActivity(LegacyActivity::class.java, intent).setup()

/** Runs the main looper until the condition holds, while other threads work. */
fun idleUntil(condition: () -> Boolean) {
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(25)
    }
    error("Condition not met")
}
