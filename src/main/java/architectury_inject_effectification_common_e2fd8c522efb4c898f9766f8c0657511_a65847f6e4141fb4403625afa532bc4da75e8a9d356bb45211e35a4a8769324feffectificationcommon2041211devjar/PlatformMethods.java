/*
 * Returns the current loader target as a fixed string, always "neoforge", whatever platform is
 * actually running.
 */
package architectury_inject_effectification_common_e2fd8c522efb4c898f9766f8c0657511_a65847f6e4141fb4403625afa532bc4da75e8a9d356bb45211e35a4a8769324feffectificationcommon2041211devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "neoforge";
    }
}
