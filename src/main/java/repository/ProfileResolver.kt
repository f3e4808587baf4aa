/*
 * Reads the saved profiles from the app's files dir and holds the process-wide current profile.
 */
package repository

import android.content.Context
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import model.Profile
import org.json.JSONArray

/** profiles.json in the files dir: a JSON array of {uuid, name, url}. */
class ProfileResolver(private val context: Context) {
    fun getProfiles(): List<Profile> {
        val file = File(context.filesDir, "profiles.json")
        // No file means no profiles; malformed JSON or a missing field throws.
        if (!file.exists()) return emptyList()
        val array = JSONArray(file.readText())
        return (0 until array.length()).map {
            array.getJSONObject(it).run { Profile(getString("uuid"), getString("name"), getString("url")) }
        }
    }
}

/**
 * A single StateFlow shared by the whole process; null means no profile is selected.
 */
object CurrentProfile : MutableStateFlow<Profile?> by MutableStateFlow(null)
