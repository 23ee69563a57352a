package app.data.queries

import com.quanenor.app.data.local.database.AppDatabase
import E1.l_2

/**
 * T is not checked here; each batch goes to the DAO as is.
 */
suspend fun <T> restoreFavorites(
    database: AppDatabase,
    favorites: List<T>
) {
    // Each batch is restored with its own DAO call.
    l_2.H0(favorites).forEach { batch ->
        database.channelDao().restoreFavorites(batch)
    }
}
