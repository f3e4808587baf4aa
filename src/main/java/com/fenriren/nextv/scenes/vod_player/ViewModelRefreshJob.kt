/*
 * Asks the fragment's view model to refresh, from a suspending context.
 */
package com.fenriren.nextv.scenes.vod_player

import viewmodels.viewModel

class ViewModelRefreshJob(private val fragment: VodPlayerFragment) {
    suspend fun run() {
        fragment.viewModel.refresh()
    }
}
