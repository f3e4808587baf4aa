/*
 * Holds the process-wide DI container, set once at startup, and the Playback factory type.
 */
package di

import android.content.Context
import org.kodein.di.DI
import player.Playback

typealias AdditionalDependency = (Context) -> Playback

object injection {
    lateinit var di: DI
}
