// Stand-in for the Google Play expansion-file downloader's client stub: connects a client to the
// downloader service and gives the messenger the service answers through.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub
{
	Messenger getMessenger();

	void connect(Context c);

	void disconnect(Context c);
}
