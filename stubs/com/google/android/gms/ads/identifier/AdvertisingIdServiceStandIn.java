/*
 * Stand-in, for the tests and the example only: Google Play services' advertising-ID service.
 * That is an ad service on the device, not rebuilt here. This Binder answers the one transaction
 * that the SDK sends (get the ID) with an ID that it makes once, a random UUID, and keeps.
 * Register it for bindService with the application's shadow, as Play services is present on a device.
 */
package com.google.android.gms.ads.identifier;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.UUID;

public class AdvertisingIdServiceStandIn extends Binder {

	private static final String SERVICE_INTERFACE = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
	private static final int TRANSACTION_GET_ID = 1;

	private final String advertisingId = UUID.randomUUID().toString();

	public String getId() {
		return advertisingId;
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		if (code != TRANSACTION_GET_ID) {
			return super.onTransact(code, data, reply, flags);
		}
		data.enforceInterface(SERVICE_INTERFACE);
		reply.writeNoException();
		reply.writeString(advertisingId);
		return true;
	}
}
