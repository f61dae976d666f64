package com.jalritra.plus.tv

import com.jalritra.plus.model.Channel

/** Helper super simple que guarda la lista de canales compartida */
object ChannelBus {
    /**
     * Volatile so a list assigned on one thread is seen by readers on other threads.
     */
    @JvmField
    @Volatile
    var channels: List<Channel> = emptyList()

    @JvmStatic
    fun getChannels(): List<Channel> = channels
}
