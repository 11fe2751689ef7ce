// Stand-in for the ZEGO docs SDK (im.zego.zegodocs): listener for changes of the docs view's visible area, kept by the view model.
package im.zego.zegodocs;

public interface IZegoDocsViewVisibleSizeChangedListener {
}
