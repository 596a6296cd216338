/*
 * Lets one process register a callback with a service over Binder. A caller marshals a callback
 * binder under the registerCallback code. Stub.onTransact checks the interface token, turns the
 * binder back into a callback and passes it to the subclass's registerCallback.
 */
package androidx.core.app.unusedapprestrictions;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface class for the unused app restriction SDK service.
 */
public interface IUnusedAppRestrictionsBackportService extends IInterface {
    /**
     * Name of this interface.
     */
    String DESCRIPTOR = "androidx$core$app$unusedapprestrictions$IUnusedAppRestrictionsBackportService".replace('$', '.');

    void registerCallback(IUnusedAppRestrictionsBackportCallback callback);

    abstract class Stub extends Binder implements IUnusedAppRestrictionsBackportService {
        /**
         * This is the first code in the range the framework leaves for app-defined calls, so it is
         * the value a caller must send to reach registerCallback.
         */
        private final static int TRANSACTION_registerCallback =
                (IBinder.FIRST_CALL_TRANSACTION + 0);

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Once attached, queryLocalInterface on this binder returns the stub itself, so a
            // caller in the same process gets the object directly instead of a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(
                int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // Only codes in the app-defined range must carry the descriptor token; a mismatch
            // makes enforceInterface throw before any argument is read.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= 0xffffff) {
                data.enforceInterface(descriptor);
            }

            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }

            if (code == TRANSACTION_registerCallback) {
                // A null binder in the parcel gives a null callback, because asInterface returns
                // null for null.
                IUnusedAppRestrictionsBackportCallback cb =
                        IUnusedAppRestrictionsBackportCallback.Stub.asInterface(
                                data.readStrongBinder());
                registerCallback(cb);
                return true;
            }

            // Codes not handled here, such as an unknown number, fall through to the default
            // Binder handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
