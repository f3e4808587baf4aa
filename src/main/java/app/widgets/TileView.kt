/*
 * A plain View subclass and a one-field data class holding x.
 */
package app.widgets

import android.content.Context
import android.view.View

class TileView(context: Context) : View(context)

data class LayoutState(val x: Int)
