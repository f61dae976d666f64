/*
 * Holds a category's id, display name and an adult flag that defaults to false.
 */
package com.jalritra.plus.model

data class CanalCategoria(
    val id: String,
    val name: String,
    val isAdult: Boolean = false
)
