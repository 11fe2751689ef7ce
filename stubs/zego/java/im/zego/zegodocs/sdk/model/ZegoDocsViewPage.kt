// Stand-in for the ZEGO docs SDK (im.zego.zegodocs): a page of the docs view, as the view model hands it out.
package im.zego.zegodocs.sdk.model

class ZegoDocsViewPage
