/*
 * Collects restart events in order; each waits out its two-second delay before the next.
 */
package com.fenriren.nextv.scenes.vod_player

class RestartJobsCollector(private val fragment: VodPlayerFragment, private val viewModel: VodPlayerViewModel) {
    suspend fun run() {
        viewModel.restartEvents.collect {
            DelayedRestartJob(fragment).invoke(it)
        }
    }
}
