/*
 * Supplies RecyclerView rows for a fixed list of display items, creating a page view for item
 * types 1 and 2 and a blank view for any other type. A full bind sizes the row from its item,
 * fills page rows with a bitmap fetched from the PageRenderer given to setRenderer, and toggles
 * the split line. A bind with payloads refreshes only the image. setValid(false) makes later image
 * updates clear page bitmaps instead of fetching them, but it does not rebind any rows by itself.
 */
package im.zego.zegodocs.layout

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.zego.zegodocs.sdk.utils.log.ZegoLogger

class ItemAdapter(
    itemDisplayList: List<DisplayItems.DisplayItem>, needsDisplaySplitLine: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val TAG = "VPAdapter"

    private val items: List<DisplayItems.DisplayItem> = itemDisplayList
    val splitLineEnabled: Boolean = needsDisplaySplitLine
    private var renderer: PageRenderer? = null
    /**
     * Gates updateImage and starts true, so images load until setValid(false) is called.
     */
    private var isValid = true

    fun getItem(position: Int): DisplayItems.DisplayItem = items[position]

    fun getItems(): List<DisplayItems.DisplayItem> {
        return items
    }

    fun setRenderer(renderer: PageRenderer?) {
        this.renderer = renderer
    }

    /**
     * 当View不可见时，则将ImageView设置为空
     *
     * @param valid true可见，false不可见
     */
    fun setValid(valid: Boolean) {
        this.isValid = valid
    }

    fun getRenderer(): PageRenderer? {
        return renderer
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].itemType()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val info = getItem(position)
        updateLayoutParams(holder, position, info)
        updateImage(holder, position, info)
        updateSplitLine(holder, position, info)
    }

    /**
     * Any non-empty payload list, whatever it holds, refreshes only the image, and size and split
     * line keep their earlier binding. An empty list falls back to the full bind through super.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }

        val info = getItem(position)
        updateImage(holder, position, info)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val holder: RecyclerView.ViewHolder
        val itemView: View

        // 1 and 2 are the image item types
        if (viewType == 1 || viewType == 2) {
            itemView = PageItemView(parent.context).also {
                it.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
            holder = ImageHolder(itemView)
        } else {
            itemView = BlankItemView(parent.context).also {
                it.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
            holder = BlankHolder(itemView)
        }

        return holder
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
    }

    /**
     * Clears the bitmap of a recycled page row so a reused view does not show an old page before
     * its next bind.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)

        when (val itemView = holder.itemView) {
            is PageItemView -> itemView.imageView.setImageBitmap(null)
        }
    }

    /**
     * Changes the params object made in onCreateViewHolder and assigns it back so the view
     * requests a new layout with the item's size.
     */
    private fun updateLayoutParams(holder: RecyclerView.ViewHolder, position: Int, itemDisplayInfo: DisplayItems.DisplayItem) {
        val itemView: View = holder.itemView
        val lp = itemView.layoutParams
        lp.width = itemDisplayInfo.size().width
        lp.height = itemDisplayInfo.size().height
        itemView.layoutParams = lp
    }


    /**
     * Every row view must be a SplitLineItemView for this cast to succeed. The line is visible
     * only when both the adapter flag and the item's own flag are true, and INVISIBLE keeps its
     * space in the layout.
     */
    private fun updateSplitLine(holder: RecyclerView.ViewHolder, position: Int, itemDisplayInfo: DisplayItems.DisplayItem) {
        (holder.itemView as SplitLineItemView).splitLine.visibility =
            if (splitLineEnabled && itemDisplayInfo.showSplitLine()) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Type 1 items are read as PageItem and type 2 as PreviewItem, so the type must match the
     * class. A null bitmap, from a missing renderer or one not ready, shows the loading view and
     * leaves the old image in place. A bitmap replaces the image, hides loading and is reported
     * back through onBitmapShown.
     */
    private fun updateImage(holder: RecyclerView.ViewHolder, position: Int, itemDisplayInfo: DisplayItems.DisplayItem) {
        val type = itemDisplayInfo.itemType()

        if (isValid) {
            if (type == 1 || type == 2) {
                val vPageNumber = if (type == 1) {
                    (itemDisplayInfo as DisplayItems.PageItem).vPageNumber()
                } else {
                    (itemDisplayInfo as DisplayItems.PreviewItem).vPageNumber()
                }

                val itemView: PageItemView = holder.itemView as PageItemView
                val bitmap = renderer?.getPageBitmap(position, vPageNumber, itemDisplayInfo.rate())
                ZegoLogger.writeLog("KEY_DOCSVIEW", "updateImage()", 110, "", "updateImage position = $position, vPageNumber = $vPageNumber,bitmap:$bitmap")
                if (bitmap == null) {
                    itemView.loadingView.visibility = View.VISIBLE
                } else {
                    itemView.imageView.setImageBitmap(bitmap)
                    itemView.loadingView.visibility = View.INVISIBLE
                    // 回传位图已显示状态
                    renderer?.onBitmapShown()
                }
            }
        } else {
            if (type == 1 || type == 2) {
                (holder.itemView as PageItemView).imageView.setImageBitmap(null)
            }
        }
    }

    /**
     * Both holders only wrap the row view and differ by class alone.
     */
    class ImageHolder(val view: View) : RecyclerView.ViewHolder(view)

    class BlankHolder(val view: View) : RecyclerView.ViewHolder(view)

    /**
     * getPageBitmap receives the adapter position, the item's vPageNumber and rate, and may return
     * null until the page is available. onBitmapShown is called after each non-null bitmap is set.
     */
    interface PageRenderer {
        fun getPageBitmap(position: Int, vPageNumber: Int, rate: Float): Bitmap?

        fun onBitmapShown()
    }
}
