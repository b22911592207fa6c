/*
 * Drives the download of APK expansion files for one context: it checks whether the files are
 * present, starts the downloader service when needed, binds a client stub to it, and relays pause,
 * resume and cellular requests to the remote service. The user's pause choice and cellular consent
 * live in private SharedPreferences, so they survive restarts. The context must also implement
 * IDownloaderClient, because it is cast to one when the stub is created. The owner should forward
 * onStart and onStop from its lifecycle and pass the service messenger to onServiceConnected; the
 * remote-service calls depend on that last step.
 */
package com.welberex.obb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Messenger;
import android.util.Log;
import android.widget.Button;

import com.welberex.R;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

/*
 * This is helper class to support start of downloading, pausing and resume downloading of
 * APK expansion files
 */
public class OBBSupportHelper {
    /**
     * One preferences file holds both keys below, shared by every instance that uses the same
     * context package.
     */
    public static final String         PREFS_NAME                    = "OBBSupport";
    public static final String         USER_PAUSE_DOWNLOADING_OBB    = "UserPauseDownloading";
    public static final String         USER_GRANT_CELLULAR_DOWNLOADING    = "UserGrantCellularDownloading";

    // if main (or one of patches) expansions files are missing the startDownloadServiceIfRequired returns
    // nonzero value
    private IStub                      mDownloaderClientStub         = null;
    // remote download service that controls downloading
    private IDownloaderService         mRemoteService                = null;
    /**
     * Becomes true only when StartDownloadIfRequired creates and connects a stub, and nothing in
     * this class sets it back to false.
     */
    private boolean                    mDownloaderClientConnected    = false;

    private Context                    mContext                      = null;

    public OBBSupportHelper(Context context) {
        mContext = context;
    }

    /**
     * Returns true only when every entry with a positive version has a file of the expected size
     * at its expansion path; entries with version 0 or less are skipped, so an empty array gives
     * true. The first missing or mismatched file returns false at once.
     */
    public static boolean IsExpansionFilesDelivered(Context context, XAPKFile [] xApks) {
        boolean result = false;
        for(XAPKFile xf : xApks) {
            if(xf.mFileVersion > 0) {
                String fileName = Helpers.getExpansionAPKFileName(context, xf.mIsMain, 
                        xf.mFileVersion);
                if(Helpers.doesFileExist(context, 
                                         fileName, 
                                         xf.mFileSize, 
                                         false) == false) {
                    return result;
                }
            }
        }
        result = true;
        return result;
    }

    /**
     * Connect the stub to our service on start.
     */
    public void onStart() {
        // The stub exists only after a download was started, so otherwise there is nothing to
        // reconnect.
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.connect(mContext);
        }
    }

    public boolean DownloaderClientConnected() {
        return mDownloaderClientConnected;
    }

    /**
     * Requires the stub created in StartDownloadIfRequired; the proxy gets the stub's messenger so
     * the service can send progress back to the client.
     */
    public void onServiceConnected(Messenger m) {
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    /**
     * Disconnect the stub from our service on stop
     */
    public void onStop() {
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.disconnect(mContext);
        }
    }

    /**
     * Reads false until grantCellularDownloading has stored consent.
     */
    public boolean cellularPermissionGranted()
    {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(USER_GRANT_CELLULAR_DOWNLOADING, false);
    }

    /**
     * Requires onServiceConnected to have set mRemoteService. It allows cellular transfer,
     * resumes, clears the stored pause flag and records consent for later launches.
     */
    public void grantCellularDownloading()
    {
        mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
        mRemoteService.requestContinueDownload();
        setPause(false);
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(USER_GRANT_CELLULAR_DOWNLOADING, true);
        // commit writes synchronously, so the flag is stored before the method returns.
        edit.commit();
    }

    public boolean isPauseActive() {
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(USER_PAUSE_DOWNLOADING_OBB, false);
    }

    public void setPause(boolean pause) {
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean(USER_PAUSE_DOWNLOADING_OBB, pause);
        edit.commit();
    }

    /**
     * Flips the stored pause flag and updates the button text. Example: stored false becomes true,
     * the button reads resume and the service is asked to pause; stored true becomes false, the
     * download is started if not yet connected, the button reads pause and the service is asked to
     * continue.
     */
    public void OnDownloadingPauseTouched(Button pause_button) {
        boolean pause = !isPauseActive();

        setPause(pause);
        if(pause == false) {
            // The pause flag was cleared just above, which is needed because
            // StartDownloadIfRequired does nothing while it is set.
            if(!mDownloaderClientConnected) {
                StartDownloadIfRequired();
                // No stub means no download was needed or the start failed, so the button text is
                // left unchanged.
                if(mDownloaderClientStub == null) {
                    return;
                }
            }
        }

        if (pause) {
            pause_button.setText(R.string.downloading_resume);
            // Download is paused
            if (null != mRemoteService) {
                mRemoteService.requestPauseDownload();
            }
        } else {
            if(!mDownloaderClientConnected) {
                StartDownloadIfRequired();
            }
            // Resume the download
            pause_button.setText(R.string.downloading_pause);
            // mRemoteService stays null until onServiceConnected, so an early resume changes only
            // the button.
            if (null != mRemoteService) {
                mRemoteService.requestContinueDownload();
            }
        }
    }

    /**
     * Does nothing while the user's pause flag is set, so a paused download is not restarted on
     * launch.
     */
    public void StartDownloadIfRequired() {
        if (!isPauseActive()) {
            PackageManager pm = mContext.getPackageManager();
            Intent launchIntent = pm.getLaunchIntentForPackage(mContext.getPackageName());
            // The pending intent reopens the app's launch activity from the download notification;
            // FLAG_UPDATE_CURRENT reuses a matching pending intent and replaces its extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // Start the download service (if required)
            try {
                // NO_DOWNLOAD_REQUIRED means the expansion files are already valid; any other
                // result means the service was started and a client stub is needed.
                int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(mContext, pendingIntent,
                        OBBDownloaderService.class);

                // If download has started, initialize this activity to show
                // download progress
                if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                    // Instantiate a member instance of IStub
                    mDownloaderClientStub = DownloaderClientMarshaller.CreateStub((IDownloaderClient) mContext,
                            OBBDownloaderService.class);

                    // Binding lets the service reach the client, whose service-connected callback
                    // should then be passed to onServiceConnected.
                    mDownloaderClientStub.connect(mContext);
                    mDownloaderClientConnected = true;
                } else {
                    Log.e("Test", "No APK Expansion files available. Sorry, the game have no resources to start");
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }    
    }
}
