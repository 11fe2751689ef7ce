/*
 * Names the TalkCloud line "Talk" and hands out a new TkCloudLiveProvider each time getProvider is
 * called, so no provider instance is shared between callers.
 */
package com.lorlavio.android.livestream.provider.impl

import com.lorlavio.android.livestream.LiveProviderFactory
import com.lorlavio.android.livestream.provider.ILiveProvider

/**
 * The TalkCloud line (room line type 4).
 */
class TkCloudLiveProviderFactory : LiveProviderFactory {

    override fun getName(): String = "Talk"

    override fun getProvider(): ILiveProvider = TkCloudLiveProvider()
}
