// Stand-in for the ZEGO docs SDK (im.zego.zegodocs): one subfile of a document (a sheet of a workbook, or the whole file), with its pages.
package im.zego.zegodocs.sdk.model

class ZegoDocsSubFile(private val sheetName: String?, private val pageInfos: Array<ZegoDocsPageInfo>?) {
    /**
     * The sheet name.
     */
    fun a(): String? {
        return sheetName
    }

    /**
     * The pages, in order.
     */
    fun c(): Array<ZegoDocsPageInfo>? {
        return pageInfos
    }
}
