package app.data.room

import android.content.Context
import androidx.room.Room
import com.quanenor.app.data.local.database.AppDatabase

/**
 * Provider for the AppDatabase instance.
 */
object AppDatabaseProvider {

    fun getDatabase(context: Context): AppDatabase {
        // The lock is the one AppDatabase.getInstance takes, and the instance is checked again
        // inside it, so two threads asking at once get the same database.
        return AppDatabase.INSTANCE ?: synchronized(AppDatabase) {
            AppDatabase.INSTANCE?.let { return it }
            // The application context keeps the singleton from holding an activity. A schema
            // version change without a migration drops all tables.
            val database = Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "shine_player_db")
                .addMigrations(AppDatabase.MIGRATION_4_5)
                .fallbackToDestructiveMigration()
                .build()
            AppDatabase.INSTANCE = database
            database
        }
    }
}
