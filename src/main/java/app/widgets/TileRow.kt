/*
 * A view group that creates one TileView, adds it as a child and records it in both entries and
 * entryViews; it measures itself at zero by zero and lays out nothing, so it takes no space.
 */
package app.widgets

import android.content.Context
import android.view.ViewGroup
import com.atvapps.goflix.R
import java.util.ArrayList

class TileRow(context: Context) : ViewGroup(context) {

    val maxChildren = 5
    val entries = ArrayList<TileView>()
    val entryViews = ArrayList<TileView>()
    var currentIndex: Int

    val layoutState = LayoutState(0)

    init {
        clipChildren = false
        TileView(context).also {
            addView(it)
            entries.add(it)
            entryViews.add(it)
        }
        currentIndex = 1
        setTag(R.id.hide_in_inspector_tag, true)
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // Reports a zero size whatever specs arrive, without measuring any child.
        setMeasuredDimension(0, 0)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    }
}
