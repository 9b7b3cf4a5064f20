/*
 * Tests the folder repository against real files served by the stub provider. It covers which
 * files count as images, how folders are enabled, removed, refreshed and kept as special folders,
 * how the current image cycles and persists, and what the library change flow emits. Each test
 * writes its folder under the cache root and adds its tree URI. It then reads results back through
 * the dao or through foldersMetadataFlow, keyed by the tree URI string.
 */
package dev.dalrarel.apps.shimmer

import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import dev.dalrarel.apps.shimmer.stubs.LocalDocumentsProvider
import java.io.File
import kotlinx.coroutines.flow.first
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImageFolderRepositoryTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var root: File
    private lateinit var repository: ImageFolderRepository

    @Before
    fun setUp() {
        root = File(context.cacheDir, "documents").apply { mkdirs() }
        // Registered per test before the repository is built; folder() hands out tree URIs for
        // directories under root.
        LocalDocumentsProvider.register(root)
        repository = ImageFolderRepository(context)
    }

    private fun folder(name: String, vararg files: String): Uri {
        // Made even with no files, so an empty folder still exists on disk.
        File(root, name).mkdirs()
        files.forEach { writePng(File(root, "$name/$it")) }
        return LocalDocumentsProvider.treeUri(name)
    }

    /**
     * Takes the first emission of the metadata map; null means the folder is not in the library.
     */
    private suspend fun metadata(uri: Uri) = repository.foldersMetadataFlow.first()[uri.toString()]

    @Test
    fun addFolderIndexesOnlyItsImages() = runBlocking {
        // a.jpg holds PNG data under a .jpg name. It is expected first although b.png is written
        // first, and the text file is left out of the count.
        val trip = folder("trip", "b.png", "a.jpg")
        File(root, "trip/notes.txt").writeText("not an image")

        repository.addFolder(trip)

        val added = metadata(trip)!!
        assertEquals(2, added.imageCount)
        assertTrue(added.isEnabled)
        assertTrue(added.firstImageUri.toString().endsWith("a.jpg"))
    }

    @Test
    fun emptyFolderIsStoredWithNoImages() = runBlocking {
        val empty = folder("empty")
        repository.addFolder(empty)
        assertEquals(0, metadata(empty)!!.imageCount)
        assertNull(repository.nextImageUri())
    }

    @Test
    fun disabledFolderIsNotPickedAndInvalidatesItsImages() = runBlocking {
        val trip = folder("trip", "a.png")
        repository.addFolder(trip)
        val image = repository.nextImageUri()!!
        assertTrue(repository.isImageManagedAndEnabled(image))

        repository.toggleFolderEnabled(trip.toString(), false)

        assertFalse(metadata(trip)!!.isEnabled)
        assertNull(repository.nextImageUri())
        // Disabling also makes an image already handed out count as no longer managed and enabled.
        assertFalse(repository.isImageManagedAndEnabled(image))
    }

    @Test
    fun removedFolderLeavesTheLibrary() = runBlocking {
        val trip = folder("trip", "a.png")
        repository.addFolder(trip)
        val image = repository.nextImageUri()!!

        repository.removeFolder(trip.toString())

        assertNull(metadata(trip))
        assertFalse(repository.isImageManagedAndEnabled(image))
        assertTrue(repository.dao.getEnabledImageUris().isEmpty())
    }

    @Test
    fun refreshPicksUpNewImagesPrunesDeletedOnesAndMovesLastScanned() = runBlocking {
        val trip = folder("trip", "a.png", "b.png")
        val other = folder("other", "x.png")
        repository.addFolder(trip)
        repository.addFolder(other)
        // Snapshot of each folder's last scan time, compared after refreshAll.
        val scannedBefore = repository.dao.getFolders().associate { it.uri to it.lastScannedDate }
        File(root, "trip/a.png").delete()
        writePng(File(root, "trip/c.png"))
        writePng(File(root, "other/y.png"))

        // Refreshing one folder rescans only that folder. trip now lists b.png and c.png in name
        // order, while other stays at one image until refreshAll.
        repository.refreshFolder(trip.toString())
        assertEquals(listOf("b.png", "c.png"), repository.folderImagesFlow(metadata(trip)!!.folderId).first().map(ImageFolderRepository::imageName))
        assertEquals(1, metadata(other)!!.imageCount)

        repository.refreshAll()
        assertEquals(2, metadata(other)!!.imageCount)
        repository.dao.getFolders().forEach { assertNotEquals(scannedBefore[it.uri], it.lastScannedDate) }
    }

    @Test
    fun unknownFolderIsIgnoredByRefreshAndToggle() = runBlocking {
        // This folder exists on disk but was never added, so neither call may create a library
        // entry.
        val unknown = folder("unknown", "a.png").toString()
        repository.refreshFolder(unknown)
        repository.toggleFolderEnabled(unknown, false)
        assertTrue(repository.foldersMetadataFlow.first().isEmpty())
    }

    @Test
    fun specialFoldersExistByDefaultAndACustomPickReplacesTheDefault() = runBlocking {
        // With no custom pick stored, the library holds exactly the default Favorites and Shared
        // folders.
        repository.syncSpecialFolders()
        val defaults = repository.foldersMetadataFlow.first().keys
        assertEquals(setOf(repository.defaultFavoritesUri, repository.defaultSharedUri), defaults)

        val custom = folder("my-favorites", "a.png")
        WallpaperPreferences.create(context).setFavoritesFolderUri(custom.toString())
        // The stored favorites URI replaces the default favorites entry and is scanned; Shared
        // keeps its default.
        repository.syncSpecialFolders()

        val folders = repository.foldersMetadataFlow.first()
        assertEquals(setOf(custom.toString(), repository.defaultSharedUri), folders.keys)
        assertEquals(1, folders[custom.toString()]!!.imageCount)
    }

    @Test
    fun currentImageCyclesIsKeptAndGoesInvalidWithItsFile() = runBlocking {
        repository.addFolder(folder("trip", "a.png", "b.png"))

        val first = repository.nextImageUri()!!
        val second = repository.nextImageUri()!!
        assertNotEquals(first, second)
        // Two images wrap: the third call returns the first again.
        assertEquals(first, repository.nextImageUri())

        // A fresh instance still reports the first image, so the current image is stored rather
        // than held in memory.
        val reopened = ImageFolderRepository(context)
        assertEquals(first, reopened.getCurrentImageUri())
        assertEquals("a.png", reopened.getCurrentImageName())
        assertTrue(reopened.isImageUriValid(first))
        File(root, "trip/a.png").delete()
        assertFalse(reopened.isImageUriValid(first))
    }

    @Test
    fun libraryChangesEmitWhenAFolderIsDisabled() = runBlocking {
        val trip = folder("trip", "a.png")
        repository.addFolder(trip)
        val seen = CopyOnWriteArrayList<Int>()
        // Collected on an IO thread because awaitUntil busy-waits on the runBlocking thread
        // without suspending, so a collector there would never run; the list is concurrent for the
        // same reason. The values seen are 1 with the one enabled image, then 0 after disabling.
        // The job is cancelled at the end, since runBlocking would otherwise wait for the endless
        // collection.
        val collecting = launch(Dispatchers.IO) { repository.libraryChanges.collect { seen += it } }
        awaitUntil("first emission") { seen == listOf(1) }

        repository.toggleFolderEnabled(trip.toString(), false)

        awaitUntil("emission after the change") { seen.lastOrNull() == 0 }
        collecting.cancel()
    }

    @Test
    fun saveFavoriteCopiesTheImageIntoTheFavoritesFolder() = runBlocking {
        repository.addFolder(folder("trip", "a.png"))
        val image = repository.nextImageUri()!!

        // getOrThrow fails the test on a failed save. The copy lands under filesDir/favorites and
        // shows as the only image of the default favorites folder.
        val saved = FavoritesRepository(context, repository).saveFavorite(image).getOrThrow()

        assertTrue(File(context.filesDir, "favorites/a.png").exists())
        val favorites = repository.foldersMetadataFlow.first()[repository.defaultFavoritesUri]!!
        assertEquals(1, favorites.imageCount)
        assertEquals(saved, favorites.firstImageUri)
    }
}
