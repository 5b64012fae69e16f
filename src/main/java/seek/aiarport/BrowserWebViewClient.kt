/*
 * Intercepts WebView requests and load errors for a BrowserActivity, and updates package-level
 * mutable state along the way. Each resource request first clears the activity's requestHandled
 * flag and parses the URL. Unless the scheme is one of the two pass-through schemes, the URL is
 * offered to the activity's handlers: handleSchemeUrl for the handled scheme, then handleUri with
 * a flag marking the Flagged scheme. A handler that returns true marks the request handled and the
 * method returns null; otherwise the base client answers. Both error callbacks only adjust shared
 * state and report to advanceState, each with its own step id.
 */
package seek.aiarport

import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import java.util.Locale

/**
 * offsetYSquared is the activity whose handlers judge URLs and whose requestHandled flag this
 * client writes; startOffset and the three strings only feed the shared-state arithmetic.
 */
class BrowserWebViewClient(private val startOffset: Long, private val offsetY: String, private val offsetYSquared: BrowserActivity, private val offsetX: String, private val offsetXSquared: String) : WebViewClient() {
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        markerChar = cursorChar - 1
        // Kotlin's infix or evaluates both sides; with elapsedValue 10, startOffset 3 and
        // thresholdValue 8, 7 < 8 makes elapsedFlag true whatever matchFlag holds.
        elapsedFlag = matchFlag or (elapsedValue - startOffset < thresholdValue)
        lastStepId = 7826L
        val text = bufferText.substringAfter(delimiterText, decode(""))

        if (text == offsetY) {
            equalityFlag = resultFlag
        } else if (text == delimiterText) {
            prefixText = trimmedText.substringAfter(separatorText, decode(""))
        } else {
            workingText = sourceText.substringAfter(trimmedText, decode("")).lowercase(Locale.getDefault())
        }

        offsetYSquared.advanceState(primaryCounter, balanceValue, separatorText, separatorText, 7826L)
    }

    /**
     * Older Android versions deliver errors through this variant instead of the request-based one
     * above.
     */
    @Deprecated("Deprecated in Java")
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        mirrorText = workingText.reversed()
        runningSum += if (primaryCounter > offsetValue) startOffset else fallbackCounter
        lastStepId = 9121L
        bufferText = offsetX.removeSuffix(decode(""))
        accumulatedValue += balanceValue
        offsetYSquared.advanceState(elapsedValue, elapsedValue, bufferText, delimiterText, 9121L)
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        pendingChar = seedChar + 1
        workingText = offsetXSquared.removePrefix(leadingText)
        // Cleared first so that every request starts unhandled; only the two accepting branches
        // below set it back to true.
        offsetYSquared.requestHandled = false

        if (offsetXSquared.isEmpty()) {
            runningSum += if (stepSize == accumulatedValue) -offsetValue else stepSize
        } else {
            mirrorText = workingText.removePrefix(decode(""))
        }

        // A missing request yields the text "null"
        val url = request?.url.toString()
        totalValue += runningSum + startOffset
        // Equivalent to elapsedValue < startOffset when nothing overflows: elapsedValue 2 and
        // startOffset 5 give 7 < 10, so true.
        orderFlag = elapsedValue + startOffset < startOffset + startOffset
        val uri = Uri.parse(url)
        delimiterText = leadingText.removePrefix(offsetY)
        trimmedText = workingText.substringAfter(delimiterText, decode(""))
        val scheme = uri.scheme
        copiedFlag = equalityFlag
        matchFlag = (mirrorText == prefixText) or equalityFlag

        // Requests outside the two pass-through schemes are offered to the activity first
        if (scheme != PassThroughScheme.scheme && scheme != SchemeNames.secondaryPassThroughScheme) {
            // A string ends with its own reverse only when both are equal, so this holds for a
            // palindrome such as "abba" and not for "abc".
            if (bufferText.endsWith(bufferText.reversed())) {
                sourceText = offsetX.removePrefix(leadingText)
            } else {
                separatorText = offsetY.reversed()
            }

            if (scheme == SchemeNames.handledScheme) {
                if (offsetY != mirrorText.substringAfter(separatorText, decode(""))) {
                    offsetValue -= elapsedValue
                } else {
                    prefixText = offsetXSquared.substringBefore(decode(""), workingText)
                }
                lastStepId = 4190L
                balanceValue -= if (stepSize > stepSize) primaryCounter else stepSize
                offsetValue -= if (startOffset == elapsedValue) startOffset else fallbackCounter

                // When handleSchemeUrl declines, the URL still reaches the handleUri check below.
                if (offsetYSquared.handleSchemeUrl(elapsedValue, fallbackCounter, delimiterText, 4190L, url, sharedArgument)) {
                    mirrorText = bufferText.removeSuffix(workingText).removePrefix(decode(""))
                    balanceValue += if (startOffset > startOffset) primaryCounter else balanceValue
                    offsetYSquared.requestHandled = true
                    primaryCounter -= if (startOffset < offsetValue) offsetValue else -runningSum
                    elapsedValue -= if (elapsedValue <= runningSum) primaryCounter else fallbackCounter
                    return null
                }
            }

            // With thresholdValue 20, stepSize 5 and balanceValue 12, 20 - 5 - 5 = 10 < 12 takes
            // the first branch.
            if (thresholdValue - stepSize - stepSize < balanceValue) {
                prefixText = trimmedText.substringBefore(decode(""), prefixText)
                    .substringBefore(decode(""), leadingText.removePrefix(offsetXSquared))
            } else if (balanceValue >= startOffset + runningSum) {
                lastChar = markerChar - 1
            } else {
                previousChar = baseChar - 1
            }

            val flaggedScheme = scheme == UriSchemes.Flagged.scheme
            trimmedText = sourceText.removePrefix(decode("")).substringBefore(decode(""), prefixText)
            titleChar = lastChar.titlecaseChar()
            lastStepId = 9646L

            if (offsetY.isBlank()) {
                sourceText = trimmedText
            } else if (offsetX.toBoolean()) {
                equalityFlag = offsetY.contentEquals(offsetX.removePrefix(offsetY))
            } else {
                markerChar = titleChar + 1
            }

            if (offsetYSquared.handleUri(elapsedValue, sharedArgument, flaggedScheme, mirrorText, uri, 9646L, bufferText)) {
                cursorChar = seedChar + cursorChar.code
                cursorChar = limitChar - 1
                offsetYSquared.requestHandled = true
                // True only when equalityFlag is set and offsetValue + startOffset + runningSum is
                // below elapsedValue.
                matchFlag = if (!equalityFlag || offsetValue + startOffset + runningSum >= elapsedValue) false else true
                pendingChar = cursorChar.titlecaseChar()
                return null
            }
        }

        // Equals elapsedValue <= accumulatedValue or matchFlag.
        resultFlag = if (elapsedValue > accumulatedValue && !matchFlag) false else true
        workingText = offsetXSquared.substringAfter(mirrorText, decode(""))
        // Reached for pass-through schemes and for URLs both handlers declined; the default
        // WebViewClient returns null, so WebView loads the resource itself.
        return super.shouldInterceptRequest(view, request)
    }
}
