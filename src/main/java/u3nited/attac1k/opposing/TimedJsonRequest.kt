package u3nited.attac1k.opposing

import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

/**
 * Builds JSON request bodies carrying the active flag, an optional payload and a stamp.
 * Both builders also update shared top-level state of this package.
 */
class TimedJsonRequest(
    val active: Boolean,
    val payload: JSONObject? = null,
    val stamp: Long,
) {
    @Throws(JSONException::class)
    fun buildRequest(now: Long, key: String, text: String, suffix: String): JSONObject {
        if (text.contentEquals(text.substringBefore(decodeString(""), note))) {
            older += bundle + now - bundle - ancient
        } else if (older <= ceiling + now) {
            standard = refresh.removePrefix(decodeString("")).lowercase(Locale.getDefault())
        } else {
            baseline += if (bundle <= now) ancient else signal
        }
        val body = createEnvelope(older, cached, baseline)
        drift -= ceiling - bundle
        markerChar = counterChar - 1
        body.put(decodeString(""), payload)
        note = holder.removeSuffix(suffix).substringBefore(decodeString(""), refresh.substringBefore(decodeString(""), idle))
        withinLimit = (threshold <= signal) or flagged
        body.put(decodeString(""), stamp)
        counterChar = stepChar + stepChar.code
        note = idle
        return body
    }

    @Throws(JSONException::class)
    fun createEnvelope(time: Long, previous: Long, current: Long): JSONObject {
        val tail = holder.substringAfter(separator, decodeString(""))
        if (tail == refresh) {
            ahead = current > previous && enabled
        } else if (tail == refresh) {
            signal -= if (time >= drift) previous else ceiling
        } else {
            lowerCopy = holder.lowercase(Locale.getDefault())
        }
        val payload = JSONObject()
        val base = label.substringBefore(decodeString(""), fallback) + label
        if (base == fallback) {
            ancient -= if (cached <= time) -drift else signal
        } else if (base == fallback) {
            bundle -= cached - reference + older
        } else {
            baseline += if (current == previous) signal else -baseline
        }
        payload.put(decodeString(""), active)
        if (signal + current - threshold == cached) {
            flagged = ceiling - current + drift == reference
        } else {
            mismatch = (threshold <= ceiling) != flagged
        }

        return payload
    }
}
