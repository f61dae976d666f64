/*
 * Holds a channel category's id, name and an adult flag, false unless given.
 */
package com.jalritra.plus.model

data class ChannelCategory(
    val id: String,
    val name: String,
    val isAdult: Boolean = false
)
