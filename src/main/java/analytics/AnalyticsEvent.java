/*
 * Holds the event-name strings that callers pass to AnalyticsLogger.logEvent, which sends each to
 * Firebase Analytics unchanged and with no parameters. Changing a value therefore changes the name
 * under which that event is reported.
 */
package analytics;

/** Names of the analytics events the app sends. */
public final class AnalyticsEvent {
    public static final String CONNECT = "connect";
    public static final String DISCONNECT = "disconnect";
    public static final String MAKE_DISCOVERABLE = "make_discoverable";
    public static final String BLUETOOTH_ENABLE = "bluetooth_enable";
    public static final String BLUETOOTH_DISABLE = "bluetooth_disable";
    public static final String FIND_DEVICE_TUTORIAL = "find_device_tutorial";
    /**
     * Two separate names: the alarm itself opened and its screen opened.
     */
    public static final String ALARM_OPENED = "alarm_opened";
    public static final String ALARM_SCREEN_OPENED = "alarm_screen_opened";
    /**
     * Outcomes of the consent step.
     */
    public static final String CONSENT_ERROR = "consent_error";
    public static final String CONSENT_GRANTED = "consent_granted";
    /**
     * The AOA_VARIANT names are separate constants, one base name plus five numbered ones; which
     * is logged is up to the caller.
     */
    public static final String SPLASH_AOA_ENABLED = "splash_aoa_enabled";
    public static final String SPLASH_AOA_DEFAULT = "splash_aoa_default";
    public static final String AOA_VARIANT = "aoa_variant";
    public static final String AOA_VARIANT_1 = "aoa_variant_1";
    public static final String AOA_VARIANT_2 = "aoa_variant_2";
    public static final String AOA_VARIANT_3 = "aoa_variant_3";
    public static final String AOA_VARIANT_4 = "aoa_variant_4";
    public static final String AOA_VARIANT_5 = "aoa_variant_5";
    public static final String AOA_SETUP_INCOMPLETE = "aoa_setup_incomplete";
    public static final String AOA_SETUP_COMPLETE = "aoa_setup_complete";
    /**
     * The refund screen flow: opening and closing, then a clicked and a purchased event for each
     * of the trial and monthly options.
     */
    public static final String REFUND_SCREEN_OPENED = "refund_screen_opened";
    public static final String REFUND_SCREEN_CLOSED = "refund_screen_closed";
    public static final String REFUND_TRIAL_CLICKED = "refund_trial_clicked";
    public static final String REFUND_TRIAL_PURCHASED = "refund_trial_purchased";
    public static final String REFUND_MONTHLY_CLICKED = "refund_monthly_clicked";
    public static final String REFUND_MONTHLY_PURCHASED = "refund_monthly_purchased";

    /**
     * Holds constants only and is never instantiated.
     */
    private AnalyticsEvent() {
    }
}
