/*
 * Keeps the mask shader of CategoriesBackgroundView sized to the view.
 */
package ui

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.view.View
import com.fenriren.nextv.scenes.vod_list.CategoriesBackgroundView

/** The mask goes from opaque to transparent over the view's height. */
class CategoriesLayoutChangeListener(private val view: CategoriesBackgroundView) : View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // The gradient is built from the current height, so it is recreated on each layout change
        // and the view is invalidated to redraw with it. CLAMP holds the end colours beyond that
        // range.
        view.maskPaint.shader = LinearGradient(0f, 0f, 0f, view.height.toFloat(), Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP)
        view.invalidate()
    }
}
