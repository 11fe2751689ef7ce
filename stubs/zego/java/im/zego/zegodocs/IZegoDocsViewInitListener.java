// Stand-in for the ZEGO docs SDK (im.zego.zegodocs): answer to ZegoDocsViewManager.init.
package im.zego.zegodocs;

public interface IZegoDocsViewInitListener {
    /**
     * errorCode 0 means the SDK is ready.
     */
    void onInit(int errorCode);
}
