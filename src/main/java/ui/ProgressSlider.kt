/*
 * SeekBar that holds a Duration position and an interaction flag, both set from outside.
 */
package ui

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar
import kotlin.time.Duration

class ProgressSlider(context: Context, attrs: AttributeSet?) : SeekBar(context, attrs) {
    var isInteracting = false
    var position = Duration.ZERO

    fun updateProgress() {
        // Progress is in whole seconds, so 75.9 s shows as 75.
        progress = position.inWholeSeconds.toInt()
    }
}
