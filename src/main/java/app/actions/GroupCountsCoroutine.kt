package app.actions

import com.quanenor.app.data.local.database.ChannelDao

// Cantidad de canales por grupo para un tipo de contenido.
suspend fun groupCounts(dao: ChannelDao, type: String) = dao.getGroupCountsByType(type)
