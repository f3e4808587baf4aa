/*
 * Collects the playing flow until cancelled or complete, handing each emitted flag to a fresh
 * ActionStateHandler.
 */
package com.fenriren.nextv.scenes.vod_player

class ActionStateCollector(private val fragment: VodPlayerFragment, private val viewModel: VodPlayerViewModel) {
    suspend fun run() {
        viewModel.playback.playingFlow.collect { playing ->
            ActionStateHandler(fragment).invoke(
                playing = playing
            )
        }
    }
}
