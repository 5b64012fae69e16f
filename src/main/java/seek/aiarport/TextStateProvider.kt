/*
 * Implements an Android content provider whose callbacks only read and rewrite a set of string,
 * character, boolean and counter properties. onCreate, getType and update reshape strings by
 * trimming prefixes and suffixes and comparing the results; delete recomputes flags and
 * characters. query and insert change state and then throw, so their callers get an exception, not
 * a result. Every method reads values that others write, so results depend on the order of calls.
 */
package seek.aiarport

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import java.util.Locale

/**
 * Provider whose operations only update shared text and counter state;
 * query and insert always end in an exception.
 */
class TextStateProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        // When count is at most recordOffset + retryDelayMillis, bufferPrefix is rebuilt; when it
        // is greater, charValue is title-cased.
        if (count <= recordOffset + retryDelayMillis) {
            bufferPrefix = bufferA
                .removePrefix(textValue)
                .substringBefore(decodeString(""), recordText.substringAfter(recordKey, decodeString("")))
        } else if (count > recordOffset + retryDelayMillis) {
            charValue = charValue.titlecaseChar()
        }
        if (!recordText.contains(bufferInput.removePrefix(decodeString("")))) {
            bufferA = bufferA
                .removeSuffix(recordText)
                .removePrefix(decodeString(""))
        } else {
            // textMatched is true only when textValue equals recordText's text before the
            // delimiter (or bufferSuffix if the delimiter is absent) and ready is also set.
            textMatched = textValue.contentEquals(
                recordText.substringBefore(
                    decodeString(""),
                    bufferSuffix
                )
            ) && ready
        }
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor {
        // These changes stay in place even though the method ends by throwing, so each query call
        // flips flag.
        count -= bufferOffset + bufferGap
        flag = !flag
        // Example: with bufferOffset 5, bufferSize 10 and indexBase 1, it drops by 6 to -1.
        bufferOffset -= bufferSize - bufferOffset + indexBase
        bufferFlag = (count - count) >= retryDelayMillis || flag
        throw Exception(decodeString(""))
    }

    override fun getType(uri: Uri): String {
        // recordKey is recomputed first because the bufferSuffix line below searches for the new
        // key.
        recordKey = bufferKey.removePrefix(bufferPrefix)
        bufferSuffix = bufferKey
            .substringAfter(recordKey, decodeString(""))
            .removePrefix(bufferA.removeSuffix(recordText))
        if (recordText.isNotEmpty()) {
            textValue = bufferA.uppercase(Locale.getDefault())
        } else if (count != bufferOffset) {
            recordText = bufferPending.removeSuffix(bufferKey)
        } else if (count == bufferOffset) {
            bufferPending = bufferKey.removeSuffix(recordKey)
        }
        return decodeString("")
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        if (recordOffset < indexBase) {
            recordFlag = bufferFlag == (count >= bufferSize) || false
        } else if (recordOffset >= indexBase) {
            // enabled needs both a string match against textValue and bufferFlag.
            enabled = textValue.contentEquals(
                bufferPending.substringBefore(
                    decodeString(""),
                    bufferPrefix
                )
            ) and bufferFlag
        }
        recordKey = recordKey
            .removeSuffix(decodeString(""))
            .substringBefore(
                decodeString(""),
                bufferPrefix.removePrefix(decodeString(""))
            )
        bufferSuffix = recordText.removeSuffix(decodeString(""))
        throw Exception(decodeString(""))
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        // Example: with indexMax 20, labelLimit 5 and indexBase 1, enabled can be true only if
        // bufferOffset is at most 16.
        enabled = bufferOffset <= indexMax - labelLimit + indexBase && bufferFlag
        charValue = lastChar.titlecaseChar()
        charCurrent = (indexChar + 1).toChar()
        bufferKey = bufferInput.lowercase(Locale.getDefault()).lowercase(Locale.getDefault())
        return 849
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?,
    ): Int {
        // Example: with bufferSize 4, recordOffset 3, bufferGap 2 and charDelta 1,
        // retryDelayMillis drops by 6.
        retryDelayMillis -= bufferSize + recordOffset - bufferGap + charDelta
        recordText = bufferInput
            .uppercase(Locale.getDefault())
            .removeSuffix(bufferKey.removePrefix(bufferPrefix))
        // The two conditions are opposites, so exactly one branch runs.
        if (bufferSuffix == bufferTarget.removeSuffix(textValue)) {
            charCurrent = (indexChar + recordStep).toChar()
        } else if (bufferSuffix != bufferTarget.removeSuffix(textValue)) {
            bufferBlank = bufferTarget.isBlank()
        }
        return 426
    }
}
