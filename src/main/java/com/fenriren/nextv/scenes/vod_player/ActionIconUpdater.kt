/*
 * Shows the play/pause action's icon and label for the given playing flag: pause when playing,
 * play otherwise; views missing from the binding are skipped.
 */
package com.fenriren.nextv.scenes.vod_player

import com.atvapps.goflix.R

class ActionIconUpdater(
    private val fragment: VodPlayerFragment,
    private val playing: Boolean
) {
    fun run() {
        fragment.binding?.action?.binding?.icon?.also {
            it.setImageResource(
                if (playing) R.drawable.ic_pause else R.drawable.ic_play
            )
        }

        fragment.binding?.action?.binding?.label?.also {
            it.setText(if (playing) R.string.pause else R.string.play)
        }
    }
}
