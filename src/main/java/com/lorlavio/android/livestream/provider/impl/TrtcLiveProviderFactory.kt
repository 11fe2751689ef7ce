/*
 * Names the Tencent line "trtc" and hands out a new TrtcLiveProvider each time getProvider is
 * called, so no provider instance is shared between callers.
 */
package com.lorlavio.android.livestream.provider.impl

import com.lorlavio.android.livestream.LiveProviderFactory
import com.lorlavio.android.livestream.provider.ILiveProvider

/**
 * The Tencent TRTC line (room line type 3).
 */
class TrtcLiveProviderFactory : LiveProviderFactory {

    override fun getName(): String = "trtc"

    override fun getProvider(): ILiveProvider = TrtcLiveProvider()
}
