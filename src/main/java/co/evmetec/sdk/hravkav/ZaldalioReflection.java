/*
 * Prepares and resets a SCard reader session by writing SCard's private fields and calling its
 * private USB permission method through reflection. requestUsbPermission builds the permission
 * PendingIntent and registers SCard's own receiver for it. It then fills SCard's reader list with
 * USB devices of the accepted vendor ids and invokes the permission request for the first of them.
 * resetStaticFields nulls or zeroes that same state, including the intent, the reader list and the
 * reader position. Fields and methods are looked up by name strings, so a member that cannot be
 * found only shows up at run time as a logged warning.
 */
package co.evmetec.sdk.hravkav;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import co.evmetec.sdk.SdkLog;

import com.zaldalio.libs.SCard;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

// Drives private SCard internals through reflection.
public class ZaldalioReflection {

    // Sets up SCard's permission intent, receiver and reader list, then asks for USB permission on the first supported reader.
    public static long requestUsbPermission(Context aAppCntx, SCard c, UsbManager usbMgr) {
        // The broadcast Intent and the IntentFilter share this action string, and both must match
        // for SCard's receiver to get the permission result.
        final String USB_PERMISSION = "com.android.scard.USB_PERMISSION";
        long hResult;


        // A null context is rejected with the error code named in the log, before any SCard state
        // is touched.
        if (aAppCntx == null) {
            SdkLog.error("SCard Library", "SCARD_E_INVALID_PARAMETER");
            hResult = -2146435068L;
        } else {
            PendingIntent permissionIntent;
            // From API level S a PendingIntent must state its mutability; FLAG_MUTABLE lets the
            // system add the USB device and grant extras to the broadcast.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
            Intent pi = new Intent(USB_PERMISSION);
            // Limits the broadcast to this app's own package.
            pi.setPackage(aAppCntx.getPackageName());
            permissionIntent = PendingIntent.getBroadcast(aAppCntx, 0, pi, flags);

            try {
                Field mPermissionIntentField = SCard.class.getDeclaredField("mPermissionIntent");
                mPermissionIntentField.setAccessible(true);
                // Each reflective write has its own try, so a missing field is logged and the
                // remaining steps still run.
                mPermissionIntentField.set(mPermissionIntentField, permissionIntent);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                SdkLog.warn("ZaldalioScardReflaction", e);
            }

            IntentFilter filter;
            filter = new IntentFilter(USB_PERMISSION);

            try {
                Field mUsbReceiverField = SCard.class.getDeclaredField("mUsbReceiver");
                mUsbReceiverField.setAccessible(true);
                // The receiver object is read from c's mUsbReceiver, so the permission result
                // reaches SCard's own handler. From TIRAMISU it is registered with
                // RECEIVER_NOT_EXPORTED, so other apps cannot send to it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    aAppCntx.registerReceiver((BroadcastReceiver) mUsbReceiverField.get(c), filter, Context.RECEIVER_NOT_EXPORTED);
                else
                    aAppCntx.registerReceiver((BroadcastReceiver) mUsbReceiverField.get(c), filter);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                SdkLog.warn("ZaldalioScardReflaction", e);
            }


            // The list is handed to SCard before it is filled, so the devices added below reach
            // SCard through the same object.
            ArrayList<UsbDevice> mUsbRdrList = new ArrayList<>();

            mUsbRdrList.clear();
            try {
                Field mUsbRdrListField = SCard.class.getDeclaredField("UsbRdrList");
                mUsbRdrListField.setAccessible(true);
                mUsbRdrListField.set(mUsbRdrListField, mUsbRdrList);
            } catch (NoSuchFieldException e) {
                SdkLog.warn("ZaldalioScardReflaction", e);
            } catch (IllegalAccessException e) {
                SdkLog.warn("ZaldalioScardReflaction", e);
            }

            // keep only readers of the supported vendor ids
            for (UsbDevice device : usbMgr.getDeviceList().values()) {
                // Every attached device is logged, including those that are skipped.
                SdkLog.info("ZaldalioScardReflaction", "GetPermission - Found device: " + device);
                if (device.getVendorId() != 0x4e6 && device.getVendorId() != 0x1FFA)
                    continue;
                mUsbRdrList.add(device);
                SdkLog.info("ZaldalioScardReflaction", "GetPermission:Adding device: " + device);
            }

            // With no accepted device, nothing is requested and 0 is returned.
            if (!mUsbRdrList.isEmpty()) {
                try {
                    Field gnRdrPosField = SCard.class.getDeclaredField("gnRdrPos");
                    gnRdrPosField.setAccessible(true);
                    // Position 0 points at the first listed reader, the one named in the next log
                    // line.
                    gnRdrPosField.set(null, 0);
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    SdkLog.warn("ZaldalioScardReflaction", e);
                }
                SdkLog.debug("ZaldalioScardReflaction", "GetPermission - Calling reader " + mUsbRdrList.get(0));
                try {
                    Method usbGetPermissionMethod = SCard.class.getDeclaredMethod("USBGetPermission", Context.class);
                    usbGetPermissionMethod.setAccessible(true);
                    // USBGetPermission is invoked on c with the context, and its Long result
                    // becomes the return value. If the lookup or the call throws, the failure is
                    // logged and 0 is returned.
                    hResult = (Long) usbGetPermissionMethod.invoke(c, aAppCntx);
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                    SdkLog.warn("ZaldalioScardReflaction", e);
                    hResult = 0;
                }
            } else
                hResult = 0;
        }
        return hResult;
    }

    // Clears SCard's static state so that a new session starts clean.
    public static void resetStaticFields() {

        // One try covers every write, so the first field that cannot be found or set ends the
        // reset and leaves each later field unchanged.
        try {
            Field mManagerField = SCard.class.getDeclaredField("mManager");
            mManagerField.setAccessible(true);
            // null is passed as the target object, as Field.set allows for static fields.
            mManagerField.set(null, null);

            Field mConnectionField = SCard.class.getDeclaredField("mConnection");
            mConnectionField.setAccessible(true);
            mConnectionField.set(null, null);

            Field mEndpointOutField = SCard.class.getDeclaredField("mEndpointOut");
            mEndpointOutField.setAccessible(true);
            mEndpointOutField.set(null, null);

            Field mEndpointInField = SCard.class.getDeclaredField("mEndpointIn");
            mEndpointInField.setAccessible(true);
            mEndpointInField.set(null, null);

            Field mEndpointInterruptField = SCard.class.getDeclaredField("mEndpointInterrupt");
            mEndpointInterruptField.setAccessible(true);
            mEndpointInterruptField.set(null, null);

            Field mInterfaceField = SCard.class.getDeclaredField("mInterface");
            mInterfaceField.setAccessible(true);
            mInterfaceField.set(null, null);

            Field nReadersField = SCard.class.getDeclaredField("nReaders");
            nReadersField.setAccessible(true);
            nReadersField.set(nReadersField, 0);

            Field bAPDURdrTypeField = SCard.class.getDeclaredField("bAPDURdrType");
            bAPDURdrTypeField.setAccessible(true);
            bAPDURdrTypeField.set(null, false);

            Field nMaxCCIDLenField = SCard.class.getDeclaredField("nMaxCCIDLen");
            nMaxCCIDLenField.setAccessible(true);
            nMaxCCIDLenField.set(null, 0);

            Field mPermissionIntentField = SCard.class.getDeclaredField("mPermissionIntent");
            mPermissionIntentField.setAccessible(true);
            // Clears the intent written by requestUsbPermission; the reader list and the position
            // below are cleared too.
            mPermissionIntentField.set(null, null);

            Field detailsField = SCard.class.getDeclaredField("details");
            detailsField.setAccessible(true);
            detailsField.set(null, null);

            Field differenceField = SCard.class.getDeclaredField("difference");
            differenceField.setAccessible(true);
            differenceField.set(null, 0L);

            Field mUsbRdrListField = SCard.class.getDeclaredField("UsbRdrList");
            mUsbRdrListField.setAccessible(true);
            mUsbRdrListField.set(null, null);

            Field gnRdrPosField = SCard.class.getDeclaredField("gnRdrPos");
            gnRdrPosField.setAccessible(true);
            // The reader position returns to 0, the same value that requestUsbPermission sets.
            gnRdrPosField.set(null, 0);

        } catch (NoSuchFieldException | IllegalAccessException e) {
            SdkLog.warn("ZaldalioScardReflaction", e);
        }

    }


}
