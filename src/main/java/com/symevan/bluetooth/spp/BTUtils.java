/*
 * Wraps Bluetooth pairing and discovery calls so each returns a boolean instead of throwing; the
 * two reflective calls log any failure under the BTUtils tag and report false.
 */
package com.symevan.bluetooth.spp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.lang.reflect.Method;

public final class BTUtils {

	public static boolean setPin(BluetoothDevice device, String passkey) {
		boolean ret = false;
		try {
			// Reflection looks up setPin taking a byte[]; the passkey goes as its bytes in the
			// platform default charset, and a null device or passkey also ends in the catch.
			Method setPin = BluetoothDevice.class.getMethod("setPin", new Class[] {byte[].class});
			ret = (Boolean) setPin.invoke(device, new Object[] {passkey.getBytes()});
			
		} catch (Exception e) {
			Log.e("BTUtils", "SetPin failed!", e);
		}
		
		return ret;
	}
	
	public static boolean createBond(BluetoothDevice device) {
		boolean ret = false;
		try {
			Method createBond = BluetoothDevice.class.getMethod("createBond");
			ret = (Boolean) createBond.invoke(device);
		} catch (Exception e) {
			Log.e("BTUtils", "CreateBond failed!", e);
		}
		
		return ret;
	}
	
	public static boolean cancelDiscovery() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if(bluetoothAdapter == null) {
			return false;
		} else {
			return bluetoothAdapter.cancelDiscovery();
		}
	}
	
}
