/*
 * Uploads the current profile's playlist, channel groups and playback positions as JSON POSTs,
 * each returning a Result instead of throwing.
 */
package repository

import android.content.Context
import common.AppConfig
import java.net.HttpURLConnection
import java.net.URL
import model.Playlist
import model.Profile
import org.json.JSONArray
import org.json.JSONObject

/** The saved playback positions: milliseconds under "<type>/<vod id>". */
fun Context.playbackPositions() = getSharedPreferences("playback_positions", Context.MODE_PRIVATE)

class SyncResolver(
    private val context: Context,
    private val appConfig: AppConfig,
    private val playlistResolver: PlaylistResolver,
) {
    fun uploadPlaylist(playlist: Playlist) = post("playlist") {
        JSONObject()
            .put("channels", JSONArray(playlist.channels.map { JSONObject().put("id", it.id).put("name", it.name).put("group", it.group).put("url", it.url) }))
            .put("vods", JSONArray(playlist.vods.map { JSONObject().put("id", it.id).put("type", it.type).put("name", it.name).put("url", it.url) }))
    }

    // Loads the profile's playlist again and sends its distinct groups in first-seen order, for
    // example ["News","Sports"].
    fun uploadGroups() = post("groups") { profile ->
        JSONArray(playlistResolver.load(profile).channels.map { it.group }.distinct())
    }

    // JSONObject escapes slashes, so the key Movies/42 is sent as "Movies\/42".
    fun uploadPlayback() = post("playback") { JSONObject(context.playbackPositions().all) }

    private fun post(what: String, body: (Profile) -> Any): Result<Unit> = runCatching {
        val profile = checkNotNull(CurrentProfile.value) { "No current profile" }
        // For example, profile p0 posting groups goes to <syncUrl>/p0/groups.
        val connection = URL("${appConfig.syncUrl}/${profile.uuid}/$what").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        // The body is built only after a profile is found, and is sent as UTF-8 bytes.
        connection.outputStream.use { it.write(body(profile).toString().toByteArray()) }
        // Any status outside 2xx fails the Result, and every throw in this block ends up as
        // Result.failure.
        check(connection.responseCode in 200..299) { "HTTP ${connection.responseCode}" }
        connection.disconnect()
    }
}
