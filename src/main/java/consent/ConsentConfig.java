/*
 * Holds a fixed snapshot of consent settings: a debug flag, a publisher id and a ConsentStatus,
 * all copied from a Builder when build is called. The ConsentConfig constructor reads the
 * builder's private fields through its static package-level accessors.
 */
package consent;

public class ConsentConfig {

    private final boolean debugEnabled;

    private final String publisherId;

    private final ConsentStatus consentState;


    /**
     * Reads each field through the Builder's static accessors; the marker argument is not used,
     * and build passes null for it.
     */
    ConsentConfig(Builder builder, ConfigConstructorMarker constructorMarker) {

        this.debugEnabled = Builder.isDebugEnabled(builder);
        this.publisherId = Builder.getPublisherId(builder);
        this.consentState = Builder.getConsentState(builder);
    }

    public ConsentStatus getConsentState() {
        return consentState;
    }


    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public final String getPublisherId() {
        return publisherId;
    }


    public static final class Builder {
        private boolean debugEnabled;

        private String publisherId;
        private ConsentStatus consentState;

        static ConsentStatus getConsentState(Builder builder) {
            return builder.consentState;
        }

        static String getPublisherId(Builder builder) {
            return builder.publisherId;
        }

        static boolean isDebugEnabled(Builder builder) {
            return builder.debugEnabled;
        }

        public ConsentConfig build() {
            return new ConsentConfig(this, null);
        }
    }
}
