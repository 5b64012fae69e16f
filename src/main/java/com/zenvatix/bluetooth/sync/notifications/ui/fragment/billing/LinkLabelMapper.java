/*
 * Converts a detected URL into the text displayed in its place. The terms and privacy URLs,
 * compared ignoring case, get their page titles; any other URL is shown as "Cancel".
 */
package com.zenvatix.bluetooth.sync.notifications.ui.fragment.billing;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

final class LinkLabelMapper extends Lambda<String> implements Function1<String, String> {
    /**
     * Holds no state, so one shared instance serves every link view.
     */
    public static final LinkLabelMapper INSTANCE = new LinkLabelMapper();

    LinkLabelMapper() {
        super(1);
    }

    @Override // kotlin.jvm.functions.Function1
    public final String invoke(String str) {
        Intrinsics.checkNotNullParameter(str, "s");
        if (StringsKt.equals(str, "https://legal-pages.example/smart_watch/terms.php", true)) {
            return "Terms and Conditions";
        }
        if (StringsKt.equals(str, "https://legal-pages.example/smart_watch/privacy.php", true)) {
            return "Privacy Policy";
        }
        return "Cancel";
    }
}
