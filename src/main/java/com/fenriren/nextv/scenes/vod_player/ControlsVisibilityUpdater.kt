/*
 * Animates the player chrome to match a ControlsVisibility value: controls fade to 0.8 or 0,
 * subtitles shift up by the content height less 50, and footer and content panel fade and slide
 * out of view when not Visible. Each animation is started on its own, so they run together.
 */
package com.fenriren.nextv.scenes.vod_player

import player.ControlsVisibility
import player.ControlsVisibility.Gone
import player.ControlsVisibility.Visible

class ControlsVisibilityUpdater(
    private val fragment: VodPlayerFragment,
    private val visibility: ControlsVisibility
) {
    suspend fun run() {
        val binding = fragment.binding
        if (visibility == Gone) {
            // Stops slider interaction only for Gone; any other non-Visible value leaves it as it
            // is.
            binding?.progressSlider?.isInteracting = false
        }

        if (binding == null) {
            return
        }

        binding.controls.animate().run {
            alpha(
                if (visibility == Visible) {
                    0.8f
                } else {
                    0f
                }
            )
            start()
        }

        // Height in pixels from the current layout; e.g. a content view from top 600 to bottom
        // 1080 gives 480, so the subtitles rise by 430.
        val mainHeight: Float = (binding.contentView.bottom - binding.contentView.top).toFloat()

        // Lift the subtitles above the content panel while the controls are shown
        binding.subtitles.subtitleView!!.animate().run {
            translationY(
                if (visibility == Visible) {
                    -(mainHeight - 50f)
                } else {
                    0f
                }
            )
            start()
        }

        binding.footer.animate().run {
            alpha(
                if (visibility == Visible) {
                    1f
                } else {
                    0f
                }
            )
            translationY(
                if (visibility == Visible) {
                    0f
                } else {
                    // Moves the footer up by its own bottom edge, e.g. a bottom of 120 gives -120.
                    binding.footer.bottom * -1f
                }
            )
            start()
        }

        binding.contentView.animate().run {
            alpha(
                if (visibility == Visible) {
                    1f
                } else {
                    0f
                }
            )
            translationY(
                if (visibility == Visible) {
                    0f
                } else {
                    mainHeight
                }
            )
            start()
        }
    }
}
