/*
 * Lambda inflating FragmentVodPlayerBinding, passing the inflater, optional parent and attach flag
 * straight to the generated inflate.
 */
package com.fenriren.nextv.scenes.vod_player

import android.view.LayoutInflater
import android.view.ViewGroup
import com.fenriren.nextv.databinding.FragmentVodPlayerBinding

val InflateBindingFunction = { layoutInflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean ->
    FragmentVodPlayerBinding.inflate(layoutInflater, parent, attachToParent)
}
