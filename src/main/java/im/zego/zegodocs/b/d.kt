/*
 * Holds the state shared by every document view: file id, name, type, the subfile array, which
 * subfile is current, and the layout.c built for that subfile. Subclasses supply the view,
 * scrolling, flipping and loading through the abstract methods. This base answers queries by
 * reading the current subfile's page info or by delegating to the layout, falling back to 0 or
 * ZegoSize.Companion.a() when there is no layout yet. a(subFileIndex, outerSize) validates the
 * index and the page info, then replaces the layout with one started at the running page offset.
 * The nested interface a is the contract for a string-keyed bitmap store.
 */
package im.zego.zegodocs.b

import android.content.Context
import android.graphics.Bitmap
import android.util.Size
import android.view.MotionEvent
import android.view.View
import im.zego.zegodocs.IZegoDocsViewListener
import im.zego.zegodocs.IZegoDocsViewLoadListener
import im.zego.zegodocs.IZegoDocsViewScrollCompleteListener
import im.zego.zegodocs.IZegoDocsViewVisibleSizeChangedListener
import im.zego.zegodocs.sdk.ZegoSize
import im.zego.zegodocs.sdk.model.ZegoDocsPageInfo
import im.zego.zegodocs.sdk.model.ZegoDocsSubFile
import im.zego.zegodocs.sdk.model.ZegoDocsViewPage

/**
 * currentSubFileIndex is the index of the current subfile, and most lookups below read
 * subFiles[currentSubFileIndex].
 */
abstract class d(
    context: Context,
    fileID: String,
    docType: Int,
    fileName: String?,
    docsSubFileArray: Array<ZegoDocsSubFile>
) {
    private val context: Context = context
    /**
     * Null until a(subFileIndex, outerSize) succeeds or a(layout) sets it. r(), a(offsetY),
     * c(verticalOffset), b(), c() and w() each handle null first.
     */
    private var pageLayout: im.zego.zegodocs.layout.c? = null
    private val fileId: String = fileID
    private val fileName: String? = fileName
    private val subFiles: Array<ZegoDocsSubFile> = docsSubFileArray
    private val docType: Int = docType
    private var currentSubFileIndex: Int = 0 //当前子文件index
    private var visibleSizeChangedListener: IZegoDocsViewVisibleSizeChangedListener? = null

    abstract fun d(): View
    open fun a(ev: MotionEvent) {}

    /**
     * put, get and remove work on a single page's key, while c(keyPrefix) drops every entry whose
     * key starts with the prefix, so page keys need to begin with their file's prefix.
     */
    interface a {
        fun a(key: String, bitmap: Bitmap)
        fun b(key: String): Bitmap?

        // 删除指定页面的缓存图片
        fun a(key: String)

        // 删除指定文件名的所有缓存图片
        fun c(keyPrefix: String)
    }

    abstract fun f(): Int

    abstract fun g(): Int

    /**
     * k() and q() both return docType; i() and j(), m() and n(), and o() and p() are likewise
     * pairs that return the same field.
     */
    fun k(): Int {
        return docType
    }

    fun q(): Int {
        return docType
    }

    fun e(): Context {
        return this.context
    }

    fun r(): Int {
        val layout = pageLayout ?: return 0
        return layout.g()
    }

    fun s(): ArrayList<String?> {
        // Holds one entry per subfile in array order, null where a subfile's a() gives null; an
        // empty subfile array gives an empty list.
        val allSheetNames = ArrayList<String?>(0)
        for (docsSubFile in subFiles) {
            allSheetNames.add(docsSubFile.a())
        }
        return allSheetNames
    }

    abstract fun a()


    fun u(): ArrayList<String?> {
        var thumbnailUrls = ArrayList<String?>()

        im.zego.zegodocs.sdk.d.b.a.c(
            "KEY_DOCSVIEW",
            "getThumbnailUrlList()",
            100,
            m(),
            "docsSubFileArray size:" + subFiles.size + " , docType:" + docType
        )
        // An empty subfile array skips the lookup, which would otherwise fail at
        // currentSubFileIndex. Both this case and a subfile without pages return an empty list.
        if (subFiles.size != 0) {
            val pageInfo: Array<ZegoDocsPageInfo>? =
                subFiles[currentSubFileIndex].c()
            if (pageInfo != null && !pageInfo.isEmpty()) {
                thumbnailUrls = ArrayList<String?>(pageInfo.size)
                for (info in pageInfo) {
                    thumbnailUrls.add(info.e())
                }
            } else {
                thumbnailUrls = ArrayList<String?>(0)
            }
        }
        return thumbnailUrls
    }

    fun i(): Int {
        return currentSubFileIndex
    }

    /**
     * 获取当前文档的SubFileIndex
     */
    fun j(): Int {
        return this.currentSubFileIndex
    }

    /**
     * 更新文档子目录index
     */
    fun d(index: Int) {
        // Unlike a(subFileIndex, outerSize), nothing is checked here and pageLayout is not
        // rebuilt. The index must stay within subFiles, because u() and b(page) read subFiles at
        // it.
        this.currentSubFileIndex = index
    }

    /**
     * 切换到指定的子文件，并以其之前所有子文件的页数之和作为起始页创建页面布局
     */
    fun a(subFileIndex: Int, outerSize: ZegoSize): Boolean {
        // currentSubFileIndex and the layout change only after both checks pass. When false is
        // returned, the previous subfile stays current.
        if (subFileIndex < 0 || subFileIndex >= subFiles.size) {
            im.zego.zegodocs.sdk.d.b.a.b(
                "KEY_ERROR",
                "switchSubFile()",
                60,
                m(),
                "size:" + subFiles.size + ",sheetIndex wrong"
            )
            return false
        }

        val subfile: ZegoDocsSubFile = subFiles[subFileIndex]
        val pageInfo: Array<ZegoDocsPageInfo>? = subfile.c()
        if (pageInfo == null || pageInfo.isEmpty()) {
            im.zego.zegodocs.sdk.d.b.a.b(
                "KEY_ERROR",
                "loadFilesInner()",
                32,
                m(),
                "pageInfo.isNullOrEmpty() "
            )
            return false
        }
        this.currentSubFileIndex = subFileIndex

        // This is the sum of the page counts of all earlier subfiles, skipping those with null or
        // empty page info. Example: with counts 3, 0 and 5, switching to index 2 gives 3 + 0 = 3,
        // and 3 is passed to layout.f.
        var pageFromIndex: Int = 0
        if (this.currentSubFileIndex > 0) {
            var tempIndex = 0
            while (tempIndex < this.currentSubFileIndex) {
                val pageInfoList: Array<ZegoDocsPageInfo>? = subFiles[tempIndex++].c()
                if (pageInfoList != null && !pageInfoList.isEmpty()) pageFromIndex += pageInfoList.size
            }
        }

        // The size and start page are set before the new layout replaces pageLayout; the old
        // layout is simply dropped.
        val layout = im.zego.zegodocs.layout.c(m(), docType, subfile)
        layout.a(outerSize)
        layout.f(pageFromIndex)
        this.pageLayout = layout
        return true
    }

    /**
     * 获取文件宽高比例
     */
    fun b(): Float {
        val size: ZegoSize =
            if (pageLayout == null) ZegoSize.Companion.a() else pageLayout!!.k()
        // Divides width by height in Float: 1920 by 1080 gives about 1.778, and a zero height
        // yields Infinity or NaN instead of throwing.
        return size.width.toFloat() / size.height
    }


    open fun a(scale: Float) {
    }

    abstract fun a(listener: IZegoDocsViewScrollCompleteListener?)

    /**
     * 设置文档view区域发生变化的监听回调。
     */
    fun a(listener: IZegoDocsViewVisibleSizeChangedListener?) {
        this.visibleSizeChangedListener = listener
    }

    /**
     * 获取文档view区域发生变化的监听回调。
     */
    fun x(): IZegoDocsViewVisibleSizeChangedListener? {
        return visibleSizeChangedListener
    }

    fun a(layout: im.zego.zegodocs.layout.c?) {
        pageLayout = layout
    }

    fun t(): im.zego.zegodocs.layout.c? {
        return pageLayout
    }

    open fun a(listener: IZegoDocsViewListener?) {
    }

    abstract fun a(
        verticalPercent: Float,
        scrollListener: IZegoDocsViewScrollCompleteListener?
    )

    fun a(offsetY: Int): Float {
        // Without a layout the offset maps to 0.0; c(verticalOffset) and r() return 0 in the same
        // way.
        val layout = pageLayout ?: return 0.0f
        return layout.a(offsetY)
    }

    abstract fun a(
        targetPage: Int,
        targetStep: Int,
        flipListener: IZegoDocsViewScrollCompleteListener?
    )

    abstract fun a(targetPage: Int, flipListener: IZegoDocsViewScrollCompleteListener?)

    fun b(page: Int): String? {
        if (subFiles.size == 0) {
            return null
        }
        val pageInfo: Array<ZegoDocsPageInfo>? =
            subFiles[currentSubFileIndex].c()
        if (pageInfo == null || pageInfo.isEmpty()) {
            return null
        }
        // page is 1-based: with 4 pages, 1..4 map to pageInfo[0..3], while 0 or 5 return null.
        if (1 <= page && page <= pageInfo.size) {
            return pageInfo[page - 1].b()
        } else {
            return null
        }
    }

    fun c(verticalOffset: Int): Int {
        val layout = pageLayout ?: return 0
        return layout.b(verticalOffset)
    }

    abstract fun a(outerSize: ZegoSize?, loadListener: IZegoDocsViewLoadListener?)

    abstract fun a(
        outerSize: ZegoSize?,
        authToken: String?,
        maxBufferSize: Long,
        loadListener: IZegoDocsViewLoadListener?
    )

    fun m(): String {
        return fileId
    }

    fun n(): String {
        return fileId
    }

    fun o(): String? {
        return fileName
    }

    fun p(): String? {
        return fileName
    }

    fun l(): Array<ZegoDocsSubFile> {
        return subFiles
    }

    abstract fun y(): Boolean

    fun c(): Size {
        // c() reads the layout's a() size, and w() reads its k() size, the same one that b()
        // divides. Both fall back to ZegoSize.Companion.a() when there is no layout.
        val size: ZegoSize = pageLayout?.a() ?: ZegoSize.Companion.a()
        return Size(size.width, size.height)
    }

    fun w(): Size {
        val size: ZegoSize = pageLayout?.k() ?: ZegoSize.Companion.a()
        return Size(size.width, size.height)
    }

    abstract fun v(): Float

    open fun a(enable: Boolean) {
    }

    abstract fun z(): Boolean

    abstract fun A(): Boolean

    abstract fun B()

    open fun a(
        sheetIndex: Int,
        outerSize: ZegoSize,
        loadListener: IZegoDocsViewLoadListener?
    ) {
    }

    open fun h(): ZegoDocsViewPage {
        // Returns a fresh ZegoDocsViewPage on each call unless a subclass overrides it.
        return ZegoDocsViewPage()
    }
}
