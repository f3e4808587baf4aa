/*
 * Pushes a playback position into the progress slider and elapsed-time label, skipping views
 * absent from the binding.
 */
package com.fenriren.nextv.scenes.vod_player

import android.text.format.DateUtils
import kotlin.time.Duration

class ProgressTextUpdater(
    private val duration: Duration,
    private val fragment: VodPlayerFragment,
    private val builder: StringBuilder
) {
    fun run() {
        val slider = fragment.binding?.progressSlider
        // Unchanged positions skip the slider update and its updateProgress call.
        if (slider != null && duration != slider.position) {
            slider.apply {
                position = duration
                updateProgress()
            }
        }

        val elapsedText = fragment.binding?.elapsedText
        if (elapsedText != null) {
            // Fractional seconds drop; e.g. 3725 seconds formats as 1:02:05.
            val elapsed = DateUtils.formatElapsedTime(builder, duration.inWholeSeconds)
            elapsedText.text = elapsed
        }
    }
}
