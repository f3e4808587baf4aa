/*
 * Binds a channel grid layout and keeps it in step with the activity-wide LiveTvViewModel. On view
 * creation it attaches the adapter, records the grid's height on every layout change and starts
 * coroutines tied to the view lifecycle. These coroutines centre the grid vertically, toggle the
 * profiles, categories and divider views from the view model's counts, and push new grid item
 * lists to the adapter.
 */
package com.fenriren.nextv.scenes.live_tv.top_frame.channels_grid

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.fenriren.nextv.R
import com.fenriren.nextv.scenes.live_tv.LiveTvViewModel
import com.fenriren.nextv.utils.focusedItemCallback
import com.fenriren.nextv.utils.itemCallback
import com.fenriren.nextv.utils.onMainThread
import com.fenriren.nextv.utils.withDebounce
import databinding.LiveTvTopFrameChannelsGridBinding
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.launch
import model.GridItem

class ChannelsGridFragment : Fragment(R.layout.live_tv_top_frame_channels_grid) {
    /**
     * Scoped to the activity, so the same instance is shared with any other fragment in it that
     * uses activityViewModels.
     */
    private val vm by activityViewModels<LiveTvViewModel>()
    /**
     * Non-null only between onViewCreated and onDestroyView; collectors read it through ?. so late
     * emissions do nothing.
     */
    private var binding: LiveTvTopFrameChannelsGridBinding? = null

    private val focusState = MutableStateFlow(false)
    /**
     * Last measured grid height in pixels; 0 until the first layout pass.
     */
    private val gridSize = MutableStateFlow(0f)
    private val gridAdapter = GridAdapter()

    /**
     * Items with equal ids count as unchanged contents.
     */
    private val defaultItemCallback = itemCallback<GridItem>(areContentsTheSame = { old, new -> old.id == new.id })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = LiveTvTopFrameChannelsGridBinding.bind(view).apply {
            grid.adapter = gridAdapter
            grid.addOnLayoutChangeListener { grid, _, _, _, _, _, _, _, _ -> gridSize.value = grid.height.toFloat() }
        }
        launchRestartableJobs()
    }

    override fun onDestroyView() {
        // gridAdapter is a field that outlives the view, so it is unlinked from the old grid
        // first.
        binding?.grid?.adapter = null
        binding = null
        super.onDestroyView()
    }

    private fun launchRestartableJobs() {
        val screenHeight = resources.displayMetrics.heightPixels
        // Every coroutine below is cancelled when the view is destroyed and launched again by the
        // next onViewCreated.
        val scope = viewLifecycleOwner.lifecycleScope

        // Keeps the grid centred in the available height
        scope.launch {
            gridSize.collectLatest {
                // With a 1080 px screen and a 600 px grid, the offset is (1080 - 600) / 2 = 240.
                val offset = (screenHeight - it) / 2f
                onMainThread { binding?.grid?.translationY = offset }
            }
        }

        // Mirrors the view model's focus state into the local one
        scope.launch {
            focusState.emitAll(vm.gridFocusState)
        }

        scope.launch {
            // The profilesCount collector also sets categories' visibility, so the latest emission
            // from either flow decides it.
            vm.categoriesCount.collectLatest {
                onMainThread { binding?.categories?.visibility = if (it > 3) View.INVISIBLE else View.VISIBLE }
            }
        }

        // Hides profiles, categories and divider once the count exceeds 3
        scope.launch {
            vm.profilesCount.collectLatest {
                onMainThread {
                    val binding = binding ?: return@onMainThread
                    binding.profiles.visibility = if (it > 3) View.INVISIBLE else View.VISIBLE
                    binding.categories.visibility = if (it > 3) View.INVISIBLE else View.VISIBLE
                    binding.divider.visibility = if (it <= 3) View.VISIBLE else View.INVISIBLE
                }
            }
        }

        // Submits the grid item list to the adapter after a 500 ms pause in updates
        scope.launch {
            vm.gridItems.collectLatest {
                withDebounce { delay(500L) }
                onMainThread {
                    // The item callback depends on whether the grid holds focus when the list is
                    // submitted.
                    val hasFocus = binding?.grid?.hasFocus() == true
                    gridAdapter.submitList(it, if (hasFocus) focusedItemCallback else defaultItemCallback)
                }
            }
        }
    }
}
