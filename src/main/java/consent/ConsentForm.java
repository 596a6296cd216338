/*
 * Shows a consent form over an activity and reports its dismissal through DismissListener.
 */
package consent;

import android.app.Activity;

public interface ConsentForm {
    void show(Activity activity, DismissListener listener);

    interface DismissListener {

        void onResult(FormError formError);
    }
}
