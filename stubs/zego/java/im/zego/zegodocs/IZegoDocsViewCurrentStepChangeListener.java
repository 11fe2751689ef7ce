// Stand-in for the ZEGO docs SDK (im.zego.zegodocs): page and step changes of ZegoDocsView.
package im.zego.zegodocs;

public interface IZegoDocsViewCurrentStepChangeListener {
    /**
     * The current page or step changed, for whatever reason.
     */
    void onChanged();

    /**
     * The user moved the document on by clicking it.
     */
    void onStepChangeForClick();
}
