/*
 * View binding for the VOD player layout: each view is looked up by id once, when the binding is
 * built, from whatever root it is given.
 */
package com.fenriren.nextv.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.media3.ui.PlayerView
import com.fenriren.nextv.R
import ui.ActionButton
import ui.ProgressSlider

class FragmentVodPlayerBinding(val root: View) {
    val subtitles: PlayerView = root.findViewById(R.id.subtitles)
    val controls: View = root.findViewById(R.id.controls)
    val contentView: View = root.findViewById(R.id.contentView)
    val footer: View = root.findViewById(R.id.footer)
    val elapsedText: TextView = root.findViewById(R.id.elapsedText)
    val progressSlider: ProgressSlider = root.findViewById(R.id.progressSlider)
    val action: ActionButton = root.findViewById(R.id.action)

    companion object {
        // With attachToParent true and a non-null parent, LayoutInflater returns the parent, so
        // the lookups then search the whole parent.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentVodPlayerBinding(inflater.inflate(R.layout.fragment_vod_player, parent, attachToParent))
    }
}
