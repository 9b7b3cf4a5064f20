/*
 * Sends the app-internal broadcast that an image was saved to favorites, with the saved copy's URI
 * as a string under EXTRA_URI.
 */
package dev.dalrarel.apps.shimmer

import android.content.Context
import android.content.Intent
import android.net.Uri

/** The app's broadcasts. */
object Actions {
    const val ACTION_FAVORITE_ADDED = "dev.dalrarel.apps.shimmer.action.FAVORITE_ADDED"
    const val EXTRA_URI = "uri"

    /** Tells the app's screens that [savedResult] was saved into the favorites folder. */
    fun broadcastFavoriteAdded(context: Context, savedResult: Uri) {
        // setPackage limits delivery to receivers in the app's own package.
        context.sendBroadcast(
            Intent(ACTION_FAVORITE_ADDED).setPackage(context.packageName).putExtra(EXTRA_URI, savedResult.toString()),
        )
    }
}
