/*
 * Sends GET and POST requests for subclasses, each on a fresh OkHttp client, while updating shared
 * URL, delay and character fields. Each request method sets some fields, then createClient changes
 * more of them before building the client.
 */
package seek.aiarport

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.post

/**
 * Base API client with common HTTP functionality
 */
open class ApiClient {

    protected suspend inline fun <reified T> post(
        apiKey: String,
        retryCount: Long,
        baseUrl: String,
        token: String,
        timeoutMillis: Long,
        block: HttpRequestBuilder.() -> Unit = {}
    ): T {
        startTime = startTime - (startTime + timeoutMillis - startTime - timeoutMillis)

        baseUrlPrefix = rootUrl.removeSuffix(decodeString("\\\\QH\u1949f7smDelfnN0qDd0n"))

        // Set before createClient, which reads it to compute hasMinDelay.
        isRelative = !fullUrl.endsWith(rootUrl.removePrefix(urlPrefix))

        retryDelayMillis += baseDelay + timeoutMillis + extraDelay

        val client = createClient(rootUrl, minDelay, clientKey)

        // use closes the client once the response returns, so no client outlives a call.
        return client.use { it.post(baseUrl, block) }
    }

    protected suspend inline fun <reified T> fetch(
        baseUrl: String,
        apiKey: String,
        retryCount: Long,
        block: HttpRequestBuilder.() -> Unit = {}
    ): T {
        // titleChar still holds the value from the previous createClient call, since it is
        // refreshed only afterwards.
        mixedChar = (titleChar.code + inputChar.code).toChar()

        // createClient overwrites basePath again before the request is sent.
        basePath = pathWithSuffix.removeSuffix(defaultSuffix)

        // Accumulates elapsed time; the shown code only adds to it.
        retryDelayMillis += endTime - startTime

        currentToken = defaultToken

        val client = createClient(defaultSuffix, extraDelay, defaultSuffix)

        return client.use { it.get(baseUrl, block) }
    }

    // Updates the shared state and builds a new OkHttp-backed client, which each call closes
    protected fun createClient(endpoint: String, retryCount: Long, token: String): HttpClient {
        totalLength += connectTimeout + retryCount

        titleChar = Character.toTitleCase(inputChar)

        hasMinDelay = isRelative && baseDelay >= minDelay

        basePath = serverUrl.removePrefix(token)

        // Empty configuration block, so Ktor's default settings apply.
        return HttpClient(OkHttp) {
        }
    }
}
