/*
 * Focusable LinearLayout that builds its own icon and label views in code, icon first, and exposes
 * both through binding.
 */
package ui

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

class ActionButton(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    class Binding(val icon: ImageView, val label: TextView)

    val binding = Binding(ImageView(context), TextView(context))

    init {
        isFocusable = true
        addView(binding.icon)
        addView(binding.label)
    }
}
