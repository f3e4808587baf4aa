/*
 * Exposes the live TV grid's state: the channels of the current profile's playlist, reloaded on
 * every profile change, and counts derived from them.
 */
package com.fenriren.nextv.scenes.live_tv

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import di.injection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import org.kodein.di.instance
import repository.CurrentProfile
import repository.PlaylistResolver
import repository.ProfileResolver

class LiveTvViewModel(app: Application) : AndroidViewModel(app) {
    private val playlistResolver: PlaylistResolver by injection.di.instance()
    private val profileResolver: ProfileResolver by injection.di.instance()

    /**
     * A null profile and a playlist that fails to load both give an empty list. The load runs on
     * IO and sharing starts eagerly, so the empty initial value is replaced as soon as loading
     * ends.
     */
    val gridItems = CurrentProfile
        .map { profile -> profile?.let { runCatching { playlistResolver.load(it).channels }.getOrNull() }.orEmpty() }
        .flowOn(Dispatchers.IO)
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Counts distinct groups; channels without a group-title share the empty group, which counts
     * once.
     */
    val categoriesCount = gridItems.map { items -> items.distinctBy { it.group }.size }

    /**
     * Cold flow: each collector reads the profiles file again.
     */
    val profilesCount = flow { emit(profileResolver.getProfiles().size) }

    val gridFocusState = MutableStateFlow(false)
}
