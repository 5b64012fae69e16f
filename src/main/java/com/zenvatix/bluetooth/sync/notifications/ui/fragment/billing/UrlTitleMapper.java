/*
 * Maps a link URL to the title shown in its place: the terms URL gives "Terms and Conditions", the
 * privacy URL gives "Privacy Policy" and any other string gives "Cancel". Comparison ignores case,
 * and the single INSTANCE is attached as the URL processor for auto-linked text.
 */
package com.zenvatix.bluetooth.sync.notifications.ui.fragment.billing;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.text.StringsKt;

final class UrlTitleMapper extends Lambda<String> implements Function1<String, String> {

    public static final UrlTitleMapper INSTANCE = new UrlTitleMapper();

    UrlTitleMapper() {
        // 1 is the function's arity.
        super(1);
    }

    @Override
    public final String invoke(final String s) {
        Intrinsics.checkNotNullParameter(s, "s");
        if (StringsKt.equals(
                s,
                "https://legal.example/app/terms.php",
                true
        )) {
            return "Terms and Conditions";
        } else if (
                StringsKt.equals(
                        s,
                        "https://legal.example/app/privacy.php",
                        true
                )
        ) {
            return "Privacy Policy";
        }
        return "Cancel";
    }
}
