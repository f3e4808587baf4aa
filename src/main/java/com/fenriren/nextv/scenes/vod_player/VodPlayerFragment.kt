/*
 * Screen that plays one VOD. It wires the binding's player view and action button to the view
 * model's Playback. It then starts ActionStateCollector, ProgressTickCollector and
 * RestartJobsCollector, plus a ControlsVisibilityUpdater for each visibility value, and finally
 * asks the view model to load the item.
 */
package com.fenriren.nextv.scenes.vod_player

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.fenriren.nextv.databinding.FragmentVodPlayerBinding
import kotlinx.coroutines.launch
import viewmodels.viewModel

class VodPlayerFragment : Fragment(), View.OnKeyListener {
    /**
     * Null before onCreateView and after onDestroyView, hence the safe calls.
     */
    var binding: FragmentVodPlayerBinding? = null
    val viewModel: VodPlayerViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        InflateBindingFunction(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.subtitles?.player = viewModel.playback.player
        binding?.action?.apply {
            setOnClickListener { viewModel.playback.toggle() }
            requestFocus()
        }
        // Launched in the view lifecycle's scope, so every collector is cancelled when the view is
        // destroyed, while the view model and its player live on.
        viewLifecycleOwner.lifecycleScope.launch {
            launch { ActionStateCollector(this@VodPlayerFragment, viewModel).run() }
            launch { ProgressTickCollector(this@VodPlayerFragment, viewModel).run() }
            launch { RestartJobsCollector(this@VodPlayerFragment, viewModel).run() }
            launch { viewModel.controlsVisibility.collect { ControlsVisibilityUpdater(this@VodPlayerFragment, it).run() } }
            // refresh suspends in the parent coroutine, and only after the collectors have been
            // launched.
            viewModel.refresh()
        }
    }

    /** A key shows the controls and goes on to the focused view. */
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
        viewModel.showControls()
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not held while the fragment object
        // lives.
        binding = null
    }
}
