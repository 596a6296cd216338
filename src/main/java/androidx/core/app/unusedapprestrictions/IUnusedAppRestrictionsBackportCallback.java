package androidx.core.app.unusedapprestrictions;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IUnusedAppRestrictionsBackportCallback extends IInterface {
    /**
     * Name of this interface.
     */
    String DESCRIPTOR = "androidx$core$app$unusedapprestrictions$IUnusedAppRestrictionsBackportCallback".replace('$', '.');

    abstract class Stub extends Binder implements IUnusedAppRestrictionsBackportCallback {

        /**
         * Cast an IBinder object into an IUnusedAppRestrictionsBackportCallback AIDL interface,
         * generating a proxy if needed.
         */
        public static IUnusedAppRestrictionsBackportCallback asInterface(IBinder obj) {
            // A null binder gives a null interface, not a proxy around null.
            if (obj == null) {
                return null;
            }

            // A binder from this same process answers with its own local object, so calls reach it
            // directly instead of going through a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IUnusedAppRestrictionsBackportCallback) {
                return (IUnusedAppRestrictionsBackportCallback) iin;
            }

            return new Proxy(obj);
        }

        /**
         * Instances of this class represent a local proxy for talking to a remote interface
         * implementing the IUnusedAppRestrictionsBackportCallback interface.
         */
        private static class Proxy implements IUnusedAppRestrictionsBackportCallback {
            /**
             * The interface declares no calls, so the proxy only has to hand back the binder it
             * wraps.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
