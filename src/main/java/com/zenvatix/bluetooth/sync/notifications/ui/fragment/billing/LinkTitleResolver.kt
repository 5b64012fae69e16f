/*
 * Maps a link URL to its display title, matching the terms and privacy addresses
 * case-insensitively, and gives "Cancel" for any other string.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.fragment.billing

internal object LinkTitleResolver : (String) -> String {
    override fun invoke(url: String): String = when {
        url.equals("https://watchapp.example/smart_watch/terms.php", ignoreCase = true) -> "Terms and Conditions"
        url.equals("https://watchapp.example/smart_watch/privacy.php", ignoreCase = true) -> "Privacy Policy"
        else -> "Cancel"
    }
}
