/*
 * Builds a ProgressTextUpdater for each position and runs it through runOnMain, passing along the
 * collector's shared StringBuilder for time formatting.
 */
package com.fenriren.nextv.scenes.vod_player

import com.fenriren.nextv.utils.runOnMain
import kotlin.time.Duration

class ProgressTickHandler(private val fragment: VodPlayerFragment, private val builder: StringBuilder) {
    suspend operator fun invoke(position: Duration) {
        runOnMain {
            ProgressTextUpdater(
                duration = position,
                fragment = fragment,
                builder = builder
            ).run()
        }
    }
}
