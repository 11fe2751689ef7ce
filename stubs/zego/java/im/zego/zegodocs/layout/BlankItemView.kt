// Stand-in for the ZEGO docs SDK (im.zego.zegodocs): a docs list item that is blank space, with only its split line.
package im.zego.zegodocs.layout

import android.content.Context

class BlankItemView(context: Context) : SplitLineItemView(context)
