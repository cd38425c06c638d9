/*
 * Holds a window as minutes since midnight. Construction fails unless both values are 0–1439 and
 * differ, so end may precede start.
 */
package com.zx.smartring.settings

data class RecitationWindow(
    val startMinuteOfDay: Int,
    val endMinuteOfDay: Int
) {
    init {
        require(startMinuteOfDay in MINUTE_RANGE)
        require(endMinuteOfDay in MINUTE_RANGE)
        require(startMinuteOfDay != endMinuteOfDay)
    }

    private companion object {
        // Valid minutes within a single day
        val MINUTE_RANGE = 0 until 1440
    }
}
