/*
 * View model behind the VOD player. It takes type and vodId from the navigation arguments and
 * builds its own Playback through the DI factory. It then finds the VOD in the current profile's
 * playlist, plays it from the saved position, and saves the position again when cleared.
 */
package com.fenriren.nextv.scenes.vod_player

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import di.AdditionalDependency
import di.injection
import java.util.UUID
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.Vod
import org.kodein.di.direct
import org.kodein.di.instance
import org.kodein.type.TypeToken
import org.kodein.type.typeToken
import player.ControlsVisibility
import repository.CurrentProfile
import repository.PlaylistResolver
import repository.playbackPositions

class VodPlayerViewModel(app: Application, arguments: SavedStateHandle) : AndroidViewModel(app) {
    /**
     * checkNotNull throws if the route did not supply the argument.
     */
    private val type: Vod.Type = checkNotNull(arguments["type"])
    private val vodId: Long = checkNotNull(arguments["vodId"])
    /**
     * Key into playbackPositions; for example "Movies/42" for movie 42.
     */
    private val positionKey = "$type/$vodId"
    private val playlistResolver: PlaylistResolver by injection.di.instance()
    private var hideJob: Job? = null

    @Suppress("UNCHECKED_CAST")
    val playback = injection.di.direct.Instance(
        typeToken(ApplyAdditionalBindingsTypeReference().superType) as TypeToken<AdditionalDependency>
    ).invoke(app)

    /**
     * Maps each error to a new random UUID, so two identical errors in a row still yield distinct
     * values.
     */
    val restartEvents = playback.errors.map { UUID.randomUUID() }

    val controlsVisibility = MutableStateFlow(ControlsVisibility.Hidden)

    /** The controls go after five seconds without another call. */
    fun showControls() {
        controlsVisibility.value = ControlsVisibility.Visible
        hideJob?.cancel()
        hideJob = viewModelScope.launch {
            delay(5.seconds)
            controlsVisibility.value = ControlsVisibility.Gone
        }
    }

    suspend fun refresh() {
        // Without a current profile nothing is played.
        val profile = CurrentProfile.value ?: return
        val playlist = withContext(Dispatchers.IO) { runCatching { playlistResolver.load(profile) }.getOrNull() }
        val vod = playlist?.vods?.firstOrNull { it.type == type && it.id == vodId } ?: return
        // A VOD with no saved position starts at 0 ms.
        playback.play(vod.url, getApplication<Application>().playbackPositions().getLong(positionKey, 0))
    }

    override fun onCleared() {
        // The position must be read before release, which frees the player.
        getApplication<Application>().playbackPositions().edit().putLong(positionKey, playback.player.currentPosition).apply()
        playback.player.release()
    }
}
