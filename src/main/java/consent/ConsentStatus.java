/*
 * Builds a consent status from an application context. At build time it decides whether the device
 * counts as a test device, and it carries over the builder's count.
 */
package consent;

import android.content.Context;

import com.google.android.gms.internal.consent_sdk.zzcl;
import com.google.android.gms.internal.consent_sdk.zzct;

import java.util.ArrayList;
import java.util.List;

public class ConsentStatus {

     private final boolean testDevice;

    private final int count;

    ConsentStatus(boolean testDevice, Builder builder, ConstructorMarker constructorMarker) {
        this.testDevice = testDevice;
        this.count = Builder.getCount(builder);
    }

    public int getCount() {
        return count;
    }

    public boolean isTestDevice() {
        return testDevice;
    }


    public static class Builder {


        private boolean debugEnabled;
        private final List testDeviceIds = new ArrayList();

        private int count = 0;


        private final Context context;

        public Builder(Context context) {
            // Keeps the application context rather than the caller's, so the builder does not hold
            // an Activity alive.
            this.context = context.getApplicationContext();
        }

        static int getCount(Builder builder) {
            return builder.count;
        }

        public ConsentStatus build() {
            // Any one of the three checks makes the device a test device, and the || operator
            // skips the later checks once one is true; the list check compares against a value
            // derived from the context.
            boolean testDevice = zzct.zza(true)
                    || testDeviceIds.contains(zzcl.zza(context))
                    || debugEnabled;
            return new ConsentStatus(testDevice, this, null);
        }

    }
}
