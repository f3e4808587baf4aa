/*
 * Waits two seconds after a restart event, then refreshes the fragment's view model via runOnMain;
 * the caller stays suspended throughout.
 */
package com.fenriren.nextv.scenes.vod_player

import com.fenriren.nextv.utils.runOnMain
import kotlinx.coroutines.delay
import java.util.UUID
import kotlin.time.Duration.Companion.seconds

class DelayedRestartJob(private val fragment: VodPlayerFragment) {
    suspend operator fun invoke(event: UUID) {
        delay(2.seconds)
        runOnMain {
            ViewModelRefreshJob(fragment).run()
        }
    }
}
