/*
 * Declares four swipe constants in fixed order, so NONE has ordinal 0.
 */
package app.player

enum class SwipeAction { NONE, SEEK_ZAP, VOLUME, BRIGHTNESS }
