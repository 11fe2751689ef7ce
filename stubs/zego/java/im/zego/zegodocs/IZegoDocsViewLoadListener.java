// Stand-in for the ZEGO docs SDK (im.zego.zegodocs): answer to ZegoDocsView.loadFile.
package im.zego.zegodocs;

public interface IZegoDocsViewLoadListener {
    /**
     * errorCode 0 means the file is loaded.
     */
    void onLoadFile(int errorCode);
}
