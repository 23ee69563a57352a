/*
 * Pairs a channel group's name with its channel count, which defaults to zero.
 */
package com.quanenor.app.presentation.livetv

data class GroupInfo(val name: String, val count: Int = 0)
