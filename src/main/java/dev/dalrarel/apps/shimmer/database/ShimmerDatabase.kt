/*
 * Owns the Room database file and hands out one shared instance per application context.
 */
package dev.dalrarel.apps.shimmer.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/** The image library: folders and their indexed images. */
@Database(entities = [FolderEntity::class, ImageEntity::class], version = 1, exportSchema = false)
abstract class ShimmerDatabase : RoomDatabase() {
    abstract fun folderDao(): FolderDao

    companion object {
        @Volatile private var instance: ShimmerDatabase? = null
        @Volatile private var owner: Context? = null

        /** One database per application, so every screen and the wallpaper see the same library. */
        @Synchronized
        fun get(context: Context): ShimmerDatabase {
            val app = context.applicationContext
            // A cached instance is reused only when it was built for this same application
            // context; otherwise a new one replaces it. @Synchronized keeps two threads from
            // building two at once.
            instance?.takeIf { owner === app }?.let { return it }
            return Room.databaseBuilder(app, ShimmerDatabase::class.java, "shimmer.db").build()
                .also { instance = it; owner = app }
        }
    }
}
