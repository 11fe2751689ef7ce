// Stand-in for the ZEGO docs SDK (im.zego.zegodocs): the items a docs list shows, a page, a preview or blank space.
package im.zego.zegodocs.layout

import im.zego.zegodocs.sdk.ZegoSize

class DisplayItems {
    /**
     * One list item: its type (1 page, 2 preview, anything else blank space), its size in pixels,
     * whether a split line is drawn under it, and the scale its bitmap is rendered at.
     */
    open class DisplayItem(
        private val type: Int,
        private val size: ZegoSize,
        private val splitLine: Boolean,
        private val rate: Float
    ) {
        fun itemType(): Int {
            return type
        }

        fun size(): ZegoSize {
            return size
        }

        fun showSplitLine(): Boolean {
            return splitLine
        }

        fun rate(): Float {
            return rate
        }
    }

    /**
     * A document page.
     */
    class PageItem(private val vPageNumber: Int, size: ZegoSize, splitLine: Boolean, rate: Float) :
        DisplayItem(1, size, splitLine, rate) {
        fun vPageNumber(): Int {
            return vPageNumber
        }
    }

    /**
     * A page's preview (thumbnail).
     */
    class PreviewItem(private val vPageNumber: Int, size: ZegoSize, splitLine: Boolean, rate: Float) :
        DisplayItem(2, size, splitLine, rate) {
        fun vPageNumber(): Int {
            return vPageNumber
        }
    }
}
