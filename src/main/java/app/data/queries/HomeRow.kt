/*
 * Titled home row of channels; groupName stays empty for Favoris and Récents.
 */
package app.data.queries

import com.quanenor.app.domain.model.Channel

data class HomeRow(
    val title: String,
    val channels: List<Channel>,
    val groupName: String
)
