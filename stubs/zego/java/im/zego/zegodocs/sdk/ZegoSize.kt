// Stand-in for the ZEGO docs SDK (im.zego.zegodocs): a width and height in pixels.
package im.zego.zegodocs.sdk

class ZegoSize(var width: Int, var height: Int) {
    companion object {
        /**
         * The empty size, 0 x 0.
         */
        fun a(): ZegoSize {
            return ZegoSize(0, 0)
        }
    }
}
