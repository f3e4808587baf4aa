package com.fenriren.nextv

import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import com.atvapps.goflix.R
import com.fenriren.nextv.navigation.Route
import com.fenriren.nextv.navigation.navigateTo
import com.fenriren.nextv.scenes.vod_player.ControlsVisibilityUpdater
import com.fenriren.nextv.scenes.vod_player.ProgressTextUpdater
import com.fenriren.nextv.scenes.vod_player.VodPlayerFragment
import java.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.runBlocking
import model.Vod
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import player.ControlsVisibility
import repository.playbackPositions

@RunWith(RobolectricTestRunner::class)
class VodPlayerTest {
    private val looper get() = shadowOf(Looper.getMainLooper())

    @Test
    fun playsTheVodFromItsSavedPositionAndRestartsAfterErrors() {
        writeProfiles(Stub.playlist)
        val activity = startActivity().get()
        activity.playbackPositions().edit().putLong("Movies/42", 5000).commit()
        val navController = activity.navHostFragment.navController
        navController.navigateTo(Route.VodPlayer(42, Vod.Type.Movies))
        idleUntil { activity.navHostFragment.childFragmentManager.fragments.first() is VodPlayerFragment }
        val fragment = activity.navHostFragment.childFragmentManager.fragments.first() as VodPlayerFragment
        val player = fragment.viewModel.playback.player
        var prepared = 0
        player.addListener(object : Player.Listener {
            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) { prepared++ }
        })
        idleUntil { player.currentMediaItem != null }
        assertEquals("http://localhost:8765/movie/user/pass/42.mp4", player.currentMediaItem?.localConfiguration?.uri.toString())
        assertEquals(5000L, player.currentPosition)
        idleUntil { looper.idleFor(Duration.ofMillis(100)); player.playerError != null }
        looper.idleFor(Duration.ofMillis(1800))
        assertEquals(0, prepared)
        looper.idleFor(Duration.ofMillis(300))
        idleUntil { prepared == 1 }
        val binding = fragment.binding!!
        fun action() = shadowOf(binding.action.binding.icon.drawable).createdFromResId to binding.action.binding.label.text
        idleUntil { action() == (R.drawable.ic_pause to "Pause") }
        binding.action.performClick()
        idleUntil { action() == (R.drawable.ic_play to "Play") }
        ProgressTextUpdater(75.seconds, fragment, StringBuilder()).run()
        assertEquals("01:15" to 75.seconds, binding.elapsedText.text to binding.progressSlider.position)

        fragment.onKey(null, 0, android.view.KeyEvent(0, 0))
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(0.8f, binding.controls.alpha)
        looper.idleFor(Duration.ofSeconds(5))
        assertEquals(0f, binding.controls.alpha)
        binding.progressSlider.isInteracting = true
        runBlocking { ControlsVisibilityUpdater(fragment, ControlsVisibility.Hidden).run() }
        assertEquals(true, binding.progressSlider.isInteracting)
        runBlocking { ControlsVisibilityUpdater(fragment, ControlsVisibility.Gone).run() }
        assertEquals(false, binding.progressSlider.isInteracting)

        player.seekTo(9000)
        navController.popBackStack()
        idleUntil { activity.playbackPositions().getLong("Movies/42", 0) == 9000L }

        navController.navigateTo(Route.VodDetails(Vod.Type.Series, 7, true))
        idleUntil { (activity.navHostFragment.childFragmentManager.fragments.first() as? VodPlayerFragment)?.viewModel?.playback?.player?.currentMediaItem != null }
    }
}
