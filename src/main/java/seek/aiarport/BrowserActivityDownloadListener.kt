/*
 * Adapts WebView download callbacks to BrowserActivity: each onDownloadStart call goes to
 * BrowserActivity.downloadStart with the five values captured at construction followed by the
 * download's own details.
 */
package seek.aiarport

import android.webkit.DownloadListener

class BrowserActivityDownloadListener(private val offsetX: String, private val startOffset: BrowserActivity, private val offsetY: String, private val offsetYSquared: Long, private val offsetXSquared: String) : DownloadListener {
    override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) = BrowserActivity.downloadStart(offsetX, startOffset, offsetY, offsetYSquared, offsetXSquared, url, userAgent, contentDisposition, mimetype, contentLength)
}
