/*
 * Holds a display label paired with a float ratio, compared by value.
 */
package app.player

data class AspectMode(val label: String, val ratio: Float)
