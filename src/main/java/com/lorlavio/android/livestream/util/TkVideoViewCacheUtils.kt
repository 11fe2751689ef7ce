package com.lorlavio.android.livestream.util

import android.content.Context
import com.talkcloud.media.view.TkSurfaceViewRenderer

/**
 * Keeps one TalkCloud renderer per peer id, so a peer's video is always drawn into the same view
 * (the SDK binds a stream to a renderer, not to a view slot).
 */
class TkVideoViewCacheUtils private constructor() {

    /**
     * Each renderer with the peer id it was made for.
     */
    val rendererArrayList = ArrayList<Pair<TkSurfaceViewRenderer, String>>()

    /**
     * The cached renderer of peerId, or a new one that is cached from now on.
     */
    @Synchronized
    fun getRenderer(context: Context, peerId: String): TkSurfaceViewRenderer {
        for ((renderer, id) in rendererArrayList) {
            if (id == peerId) {
                return renderer
            }
        }
        val renderer = TkSurfaceViewRenderer(context)
        rendererArrayList.add(Pair(renderer, peerId))
        return renderer
    }

    companion object {
        private val instance = TkVideoViewCacheUtils()

        @JvmStatic
        fun getInstance(): TkVideoViewCacheUtils = instance
    }
}
