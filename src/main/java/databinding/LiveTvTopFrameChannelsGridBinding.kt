/*
 * Binding for the channels grid frame: it looks up the grid, the categories background, the
 * profiles panel and the divider by id in an already inflated view.
 */
package databinding

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenriren.nextv.R
import com.fenriren.nextv.scenes.vod_list.CategoriesBackgroundView

class LiveTvTopFrameChannelsGridBinding(val root: View) {
    val grid: RecyclerView = root.findViewById(R.id.grid)
    val categories: CategoriesBackgroundView = root.findViewById(R.id.categories)
    val profiles: View = root.findViewById(R.id.profiles)
    val divider: View = root.findViewById(R.id.divider)

    companion object {
        fun bind(view: View) = LiveTvTopFrameChannelsGridBinding(view)
    }
}
