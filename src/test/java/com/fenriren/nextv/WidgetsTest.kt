package com.fenriren.nextv

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import app.widgets.TileRow
import com.atvapps.goflix.R
import com.fenriren.nextv.scenes.vod_list.CategoriesBackgroundView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun categoriesBackgroundFadesTowardsTheBottom() {
        val view = CategoriesBackgroundView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build())
        view.setBackgroundColor(Color.BLUE)
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 100, 100)
        val bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        assertTrue(Color.alpha(bitmap.getPixel(50, 2)) > 240)
        assertTrue(Color.alpha(bitmap.getPixel(50, 97)) < 15)
    }

    @Test
    fun tileRowStartsWithOneTile() {
        val row = TileRow(RuntimeEnvironment.getApplication())
        row.measure(0, 0)
        assertEquals(listOf(row.getChildAt(0)), row.entries)
        assertEquals(row.entries, row.entryViews)
        assertEquals(listOf(1, 1, 0, 0, true), listOf(row.childCount, row.currentIndex, row.measuredWidth, row.measuredHeight, row.getTag(R.id.hide_in_inspector_tag)))
    }
}
