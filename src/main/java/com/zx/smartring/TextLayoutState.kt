/*
 * Holds the gravity, text direction and text alignment values together.
 */
package com.zx.smartring

internal data class TextLayoutState(
    val gravity: Int,
    val textDirection: Int,
    val textAlignment: Int
)
