package com.lorlavio.android.livestream

import com.lorlavio.android.livestream.provider.ILiveProvider

/**
 * A live-stream line found through ServiceLoader (META-INF/services). The presenter picks the
 * factory whose name equals the one its room line type maps to ("trtc", "Talk", ...) and asks it
 * for a provider.
 */
interface LiveProviderFactory {

    fun getName(): String

    /**
     * A new provider on every call.
     */
    fun getProvider(): ILiveProvider
}
