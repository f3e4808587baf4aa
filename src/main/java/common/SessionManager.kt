/*
 * Keeps the current profile across runs. resume restores it from shared preferences. pause stores
 * it and queues one upload each of the playlist, the groups and the playback positions.
 */
package common

import android.content.Context
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.fenriren.nextv.utils.work.UploadGroupsWorker
import com.fenriren.nextv.utils.work.UploadPlaybackWorker
import com.fenriren.nextv.utils.work.UploadPlaylistWorker
import repository.CurrentProfile
import repository.ProfileResolver

class SessionManager(private val context: Context, private val profileResolver: ProfileResolver) {
    private val preferences = context.getSharedPreferences("session", Context.MODE_PRIVATE)

    /** Restores the saved profile, else the first one, when none is current. */
    fun resume() {
        if (CurrentProfile.value != null) return
        val profiles = profileResolver.getProfiles()
        val saved = preferences.getString("profileUUID", null)
        // A missing or stale saved uuid falls back to the first profile; with no profiles at all,
        // CurrentProfile stays null.
        CurrentProfile.value = profiles.firstOrNull { it.uuid == saved } ?: profiles.firstOrNull()
    }

    fun pause() {
        CurrentProfile.value?.let { preferences.edit().putString("profileUUID", it.uuid).apply() }
        val workers = listOf(UploadPlaylistWorker::class.java, UploadGroupsWorker::class.java, UploadPlaybackWorker::class.java)
        // Each request is tagged with its worker class name. Every pause queues a new set, with no
        // uniqueness.
        WorkManager.getInstance(context).enqueue(workers.map { OneTimeWorkRequest.from(it) })
    }
}
