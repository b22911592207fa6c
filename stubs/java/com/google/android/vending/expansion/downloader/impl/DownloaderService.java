// Stand-in for the Google Play expansion-file downloader service. Its licence server always
// refuses: a client that connects (or asks to continue) is told STATE_FAILED_UNLICENSED, so
// nothing is ever downloaded; a pause request is answered STATE_PAUSED_BY_REQUEST.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class DownloaderService extends Service
{
	private static final String TAG = "DownloaderService";

	private Messenger mClient;

	private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
				mClient = msg.replyTo;
				// fall through: a newly connected client gets the licence answer
			case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
				notifyState(checkLicence());
				break;
			case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
				notifyState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
				break;
			case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
				Log.i(TAG, "download flags " + msg.arg1);
				break;
			}
		}
	});

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	/** The licence server refuses every request. */
	private int checkLicence()
	{
		Log.i(TAG, "licence check (key " + getPublicKey().length() + " chars, salt " + getSALT().length
				+ " bytes): refused");
		// A fixed answer; the library asks the licensing server and downloads if allowed.
		return IDownloaderClient.STATE_FAILED_UNLICENSED;
	}

	private void notifyState(int state)
	{
		if (mClient == null) {
			return;
		}
		try {
			mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return mMessenger.getBinder();
	}
}
