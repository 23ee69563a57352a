/*
 * One demo entry; DemoStreamPresenter colors its card by category.
 */
package com.quanenor.app.presentation.demo

data class DemoStream(
    val title: String,
    val url: String,
    val category: String
)
