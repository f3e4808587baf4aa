/*
 * Masks its drawn children with a DST_IN rectangle, scaling their alpha by the mask paint.
 */
package com.fenriren.nextv.scenes.vod_list

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.widget.FrameLayout
import ui.CategoriesLayoutChangeListener

class CategoriesBackgroundView(context: Context, attrs: AttributeSet): FrameLayout(context, attrs) {

    /**
     * DST_IN keeps the existing pixels and multiplies their alpha by the source alpha.
     */
    val maskPaint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN) }

    init {
        // The offscreen layer makes DST_IN blend only with the children, not with what lies behind
        // the view.
        setLayerType(LAYER_TYPE_HARDWARE, null)
        addOnLayoutChangeListener(CategoriesLayoutChangeListener(this))
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // Runs after the children are drawn so that the mask covers them.
        canvas.drawRect(0f,0f,this.right.toFloat(), this.bottom.toFloat(), maskPaint)
    }
}
