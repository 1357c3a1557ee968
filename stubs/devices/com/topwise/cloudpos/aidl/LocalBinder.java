// Stand-in helper for the Topwise device service's AIDL interfaces (com.topwise.cloudpos.aidl). No
// Topwise service runs on this host, so an interface is reached only in this process, through the
// binder its object was attached to; a foreign binder gives null.
package com.topwise.cloudpos.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class LocalBinder extends Binder implements IInterface {
    protected LocalBinder(Class<? extends IInterface> type) {
        attachInterface(this, type.getName());
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    protected static <T extends IInterface> T asInterface(IBinder binder, Class<T> type) {
        IInterface local = binder == null ? null : binder.queryLocalInterface(type.getName());
        return type.isInstance(local) ? type.cast(local) : null;
    }
}
