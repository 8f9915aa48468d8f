/*
 * Binds to the Play services advertising-ID service, waits for the connection on a latch, sends
 * one transaction over the raw Binder and reads the ID string from the reply. The connection
 * callback is delivered on the main thread, so a caller blocking the main thread would wait out
 * the full timeout; that is why a background thread is required. Once bindService has succeeded,
 * the finally block unbinds on every path.
 */
package brasaria.android.servicecode.info;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 从Google Play services的广告ID服务获取广告ID，须在后台线程调用
 */
public class Brasaria_ServiceCode_AdvertisingId {

	private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
	private static final String SERVICE_PACKAGE = "com.google.android.gms";
	private static final String SERVICE_INTERFACE = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
	private static final int TRANSACTION_GET_ID = 1;
	private static final long BIND_TIMEOUT_SECONDS = 10;

	public static final class AdInfo {
		private final String advertisingId;

		AdInfo(String advertisingId) {
			this.advertisingId = advertisingId;
		}

		public String getId() {
			return advertisingId;
		}
	}

	public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
		AdvertisingConnection connection = new AdvertisingConnection();
		Intent intent = new Intent(SERVICE_ACTION);
		intent.setPackage(SERVICE_PACKAGE);
		// A false result means nothing was bound, so the throw comes before the try that unbinds.
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			throw new IOException("Google Play services' advertising-ID service can't be bound");
		}
		try {
			// Gives up after 10 seconds; a null binder from the callback is treated the same way.
			if (!connection.connected.await(BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS) || connection.binder == null) {
				throw new TimeoutException("Google Play services' advertising-ID service did not answer");
			}
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(SERVICE_INTERFACE);
				connection.binder.transact(TRANSACTION_GET_ID, data, reply, 0);
				// Rethrows any exception the service wrote into the reply before the ID string is
				// read.
				reply.readException();
				return new AdInfo(reply.readString());
			} finally {
				reply.recycle();
				data.recycle();
			}
		} finally {
			context.unbindService(connection);
		}
	}

	private static final class AdvertisingConnection implements ServiceConnection {
		final CountDownLatch connected = new CountDownLatch(1);
		volatile IBinder binder;

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = service;
			connected.countDown();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}
}
