package di

import android.content.Context
import org.kodein.di.DI
import player.Playback

/** Makes the Playback of a context; VodPlayerViewModel looks it up through ApplyAdditionalBindingsTypeReference. */
typealias AdditionalDependency = (Context) -> Playback

/** Serves the DI that NexTvApplication builds. */
object injection {
    lateinit var di: DI
}
