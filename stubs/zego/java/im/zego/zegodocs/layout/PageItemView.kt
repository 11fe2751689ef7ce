// Stand-in for the ZEGO docs SDK (im.zego.zegodocs): a docs list item showing a page bitmap, with a spinner while it loads.
package im.zego.zegodocs.layout

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

class PageItemView(context: Context) : SplitLineItemView(context) {
    val imageView: ImageView = ImageView(context)
    val loadingView: View = ProgressBar(context)

    init {
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        // under the split line
        addView(imageView, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(loadingView, 1, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }
}
