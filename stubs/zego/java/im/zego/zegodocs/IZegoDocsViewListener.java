// Stand-in for the ZEGO docs SDK (im.zego.zegodocs): the docs view's general listener, handed to the view model.
package im.zego.zegodocs;

public interface IZegoDocsViewListener {
}
