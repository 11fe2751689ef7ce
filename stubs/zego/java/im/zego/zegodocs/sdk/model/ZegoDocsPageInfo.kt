// Stand-in for the ZEGO docs SDK (im.zego.zegodocs): one page of a subfile, where its image and its thumbnail are.
package im.zego.zegodocs.sdk.model

class ZegoDocsPageInfo(private val url: String?, private val thumbnailUrl: String?) {
    /**
     * The page's image URL.
     */
    fun b(): String? {
        return url
    }

    /**
     * The page's thumbnail URL.
     */
    fun e(): String? {
        return thumbnailUrl
    }
}
