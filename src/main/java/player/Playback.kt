/*
 * Wraps one ExoPlayer and republishes its state as flows: play-when-ready as a StateFlow, errors
 * as a SharedFlow, and the position polled once a second.
 */
package player

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow

enum class ControlsVisibility { Visible, Hidden, Gone }

class Playback(context: Context) {
    val player = ExoPlayer.Builder(context).build()
    val playingFlow = MutableStateFlow(false)
    /**
     * One slot of extra buffer lets tryEmit from the listener succeed without suspending when a
     * collector is slow; with no collector, the error is dropped.
     */
    val errors = MutableSharedFlow<PlaybackException>(extraBufferCapacity = 1)

    /**
     * Cold and endless: each collector polls the position every second until its coroutine is
     * cancelled.
     */
    val positionFlow = flow {
        while (true) {
            emit(player.currentPosition.milliseconds)
            delay(1.seconds)
        }
    }

    init {
        player.addListener(object : Player.Listener {
            override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                playingFlow.value = playWhenReady
            }

            override fun onPlayerError(error: PlaybackException) {
                errors.tryEmit(error)
            }
        })
    }

    fun play(url: String, positionMs: Long) {
        // Starts the new item at positionMs, replacing any current one.
        player.setMediaItem(MediaItem.fromUri(url), positionMs)
        player.prepare()
        player.play()
    }

    fun toggle() {
        player.playWhenReady = !player.playWhenReady
    }
}
