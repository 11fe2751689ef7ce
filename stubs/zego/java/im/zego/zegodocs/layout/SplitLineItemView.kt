// Stand-in for the ZEGO docs SDK (im.zego.zegodocs): a docs list item with a split line along its bottom edge.
package im.zego.zegodocs.layout

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

open class SplitLineItemView(context: Context) : FrameLayout(context) {
    val splitLine: View = View(context)

    init {
        splitLine.setBackgroundColor(Color.LTGRAY)
        val height = Math.max(1, (resources.displayMetrics.density + 0.5f).toInt())
        addView(splitLine, LayoutParams(LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM))
    }
}
