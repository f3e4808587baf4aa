/*
 * Collects position updates, reusing one StringBuilder across all ticks so elapsed-time formatting
 * shares a single buffer.
 */
package com.fenriren.nextv.scenes.vod_player

class ProgressTickCollector(private val fragment: VodPlayerFragment, private val viewModel: VodPlayerViewModel) {
    suspend fun run() {
        val builder = StringBuilder(8)
        viewModel.playback.positionFlow.collect {
            ProgressTickHandler(fragment, builder).invoke(it)
        }
    }
}
