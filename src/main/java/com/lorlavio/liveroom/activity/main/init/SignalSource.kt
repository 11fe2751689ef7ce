/*
 * Integer codes naming the channel a signal was received through.
 */
package com.lorlavio.liveroom.activity.main.init

object SignalSource {
    const val WEBSOCKET = 1
    const val SIGNAL_POLLING = 2
    const val AGORA_RTM = 3
    const val TENCENT_IM = 4
    const val HISTORY = 5
}
