/*
 * Runs ActionIconUpdater inside runOnMain so the icon and label views are updated from that
 * context.
 */
package com.fenriren.nextv.scenes.vod_player

import com.fenriren.nextv.utils.runOnMain

class ActionStateHandler(private val fragment: VodPlayerFragment) {
    suspend operator fun invoke(playing: Boolean) {
        runOnMain {
            ActionIconUpdater(fragment, playing).run()
        }
    }
}
