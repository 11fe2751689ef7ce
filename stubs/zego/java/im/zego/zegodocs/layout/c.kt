// Stand-in for the ZEGO docs SDK (im.zego.zegodocs): the page layout of one subfile, its pages stacked top to bottom at the view's width.
package im.zego.zegodocs.layout

import im.zego.zegodocs.sdk.ZegoSize
import im.zego.zegodocs.sdk.model.ZegoDocsSubFile

/**
 * Every page has the 16:9 slide shape (PAGE_WIDTH x PAGE_HEIGHT) and is scaled to the outer
 * width. Page numbers are 1-based and virtual: the first page of this subfile is
 * pageFromIndex + 1, pageFromIndex being the page count of the subfiles before it.
 */
class c(fileId: String, docType: Int, subFile: ZegoDocsSubFile) {
    private val pageCount: Int = subFile.c()?.size ?: 0
    private val pageSize: ZegoSize = ZegoSize(PAGE_WIDTH, PAGE_HEIGHT)
    private var outerSize: ZegoSize = ZegoSize.Companion.a()
    private var pageFromIndex: Int = 0

    /**
     * Sets the size of the view the pages are laid out in.
     */
    fun a(outerSize: ZegoSize) {
        this.outerSize = outerSize
    }

    /**
     * Sets the number of pages before this subfile.
     */
    fun f(pageFromIndex: Int) {
        this.pageFromIndex = pageFromIndex
    }

    /**
     * The height of all pages laid out, in pixels.
     */
    fun g(): Int {
        return pageHeight() * pageCount
    }

    /**
     * The size of a page of the document.
     */
    fun k(): ZegoSize {
        return pageSize
    }

    /**
     * The visible size: the outer width, and the outer height or the pages' height if less.
     */
    fun a(): ZegoSize {
        return ZegoSize(outerSize.width, Math.min(outerSize.height, g()))
    }

    /**
     * A vertical offset as a fraction of the pages' height.
     */
    fun a(offsetY: Int): Float {
        val height = g()
        if (height == 0) {
            return 0.0f
        }
        return offsetY.toFloat() / height
    }

    /**
     * The virtual page number at a vertical offset; 0 when nothing is laid out.
     */
    fun b(verticalOffset: Int): Int {
        val height = pageHeight()
        if (height == 0 || pageCount == 0) {
            return 0
        }
        val index = Math.max(0, Math.min(pageCount - 1, verticalOffset / height))
        return pageFromIndex + index + 1
    }

    private fun pageHeight(): Int {
        return outerSize.width * PAGE_HEIGHT / PAGE_WIDTH
    }

    private companion object {
        const val PAGE_WIDTH = 1280
        const val PAGE_HEIGHT = 720
    }
}
