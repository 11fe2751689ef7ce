// Stand-in for the ZEGO docs SDK (im.zego.zegodocs): answer to a page flip or scroll of ZegoDocsView.
package im.zego.zegodocs;

public interface IZegoDocsViewScrollCompleteListener {
    void onScrollComplete(boolean result);
}
