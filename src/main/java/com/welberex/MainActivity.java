/*
 * Hosts a native game engine inside an Android activity and relays what the engine needs from the
 * platform. onCreate sets up feature flags, app data and the layout, and passes the activity to
 * GameView as its callback. When GL is ready, OnGLReady checks the resource packs and, if data is
 * missing, counts the download size, asks the user and runs DownloaderActivity; afterwards
 * LoadGame starts native init and plays the logo splashes. Requests from other code become message
 * codes for mViewCommandHandler or runnables posted to mHandler, so view work happens on the
 * thread that created the activity. Lifecycle callbacks are forwarded to GameView, the statistics
 * session, the social-connect object and the offline-notification alarm.
 */
package com.welberex;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.welberex.Billing.BillingService;
import com.welberex.Billing.Consts;
import com.welberex.Billing.PurchaseObserver;
import com.welberex.Billing.ResponseHandler;
import com.welberex.platform.AwPlatform;
import com.welberex.properties.WelberexProperties;
import com.welberex.socialconnect.FacebookSC;
import com.welberex.statistics.FlurryReportAPI;
import com.welberex.statistics.HailstoneAPI;
import com.pelrovia.zge.AssetsFileDescriptorData;
import com.cyledor.util.VersionHandler;
import com.cyledor.util.VersionTask;
import com.valnetec.analyse.CCAnalyse;
import com.valnetec.analyse.game.CCAccount;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import org.apache.http.HttpStatus;

/**
 * Implements TextWatcher so the on-screen EditText can forward its text to the engine, and
 * GameView.GameViewCB so the view can call back into the activity, for example through OnGLReady.
 */
public abstract class MainActivity extends Activity implements
		GameView.GameViewCB, TextWatcher {
	/**
	 * View references resolved by InitiateLayout; methods that change visibility or z-order rely
	 * on onCreate having already run it.
	 */
	private ViewGroup mGameLayout = null;
	private ViewGroup mLogoLoading = null;
	private ViewGroup mBlackBackground = null;
	private ProgressBar mProgressBar = null;
	private View mProgessView = null;
	private GameView mGameView = null;
	private EditText mTextEdit = null;
	/**
	 * Created in onCreate on the main thread and used to post runnables back to it, for example
	 * from OnGLReady, SetProgressValue, StopLogos and terminateGame.
	 */
	protected Handler mHandler = null;
	/**
	 * Drawable ids set by localizePictures: StartLogos queues the first two and
	 * launchLoadingScreen uses the third. Each is 0 until localizePictures runs.
	 */
	private int mResLogoWelberex = 0;
	private int mResLogoFridays = 0;
	private int mResLoadingScreen = 0;
	/**
	 * Fallback alert text: ALERT_SHOW uses these fields when its message carries no non-empty
	 * title or text. This lets code fill them in and then send an empty message.
	 */
	private String mMessageTitle = null;
	private String mMessage = null;
	/**
	 * Developer payload passed unchanged to requestPurchase by RequestPurchaseAndroid.
	 */
	private String mPayloadContents = null;
	/**
	 * Updated by onBillingSupported. RestorePurchaseAndroid shows the not-supported alert instead
	 * of restoring when it is false.
	 */
	private boolean supportedBilling = true;
	protected static final String LOG_TAG = "test";
	/**
	 * Message codes handled by mViewCommandHandler. Codes that appear in its switch must stay
	 * distinct from one another.
	 */
	protected static final int SPLASH_SHOW = 2;
	protected static final int SPLASH_HIDE = 3;
	protected static final int LOADING_SCREEN_SHOW = 6;
	protected static final int GAME_FEED_HIDE = 7;
	protected static final int GAME_FEED_SHOW = 8;
	protected static final int ENABLE_OPEN_FEINT = 9;
	protected static final int REQUEST_PURCHASE_FORTUMO = 11;

	/**
	 * Keys in the UserDetails preferences file. FirstRun defaults to true, so the first onStart
	 * after install sees it set.
	 */
	private static final String FIRST_RUN_PREFRENCES_VALUE_ID = "FirstRun";
	private static final String REFERRER_PREFRENCES_VALUE_ID = "ReferrerValue";

	protected static final int RETRIEVE_SCORE = 31;
	protected static final int GAME_SCREEN_SHOW = 32;

	/**
	 * Most recently created instance, stored in onCreate for static access.
	 */
	public static MainActivity activity = null;

	private static final String USER_DETAILS_PREFRENCES_ID = "UserDetails";

	/**
	 * Lock object for StartGame and destroyGame, so native startup and teardown do not run at the
	 * same time.
	 */
	private Boolean m_bCloseApp = false;
	/**
	 * Cleared by the first OnGLReady runnable, so the data check and download happen once per
	 * activity instance.
	 */
	private boolean m_needAskDownloadData = true;
	private String m_glExtensionString;
	private FacebookSC m_facebook = null;
	/**
	 * Logo drawables still to be shown. AnimateBackground polls one each time it starts a fade-in.
	 */
	private Queue<Integer> m_logoResQueue;
	private static boolean mIsRestore = false;

	protected Boolean m_IsAdLoaded = false;

	private CustomToast toast = null;

	private AwPlatform m_awPlatform = null;

	/**
	 * Built with the no-argument Handler constructor during field initialization, so it binds to
	 * the looper of the thread that constructs the activity. Public methods such as showEditText
	 * or SubmitHighscore only send a code, and the view work happens here. Each case runs inside a
	 * catch of Throwable, so one failing command is logged and does not break message handling.
	 */
	private Handler mViewCommandHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case EDIT_SHOW: {
					InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// The text is cleared while the box is still hidden, so afterTextChanged does
					// not forward the reset to the engine. Focus is requested before showSoftInput
					// because the keyboard attaches to the focused view.
					mTextEdit.setText("");
					mTextEdit.setVisibility(View.VISIBLE);
					mTextEdit.requestFocus();
					mgr.showSoftInput(mTextEdit, 0);
				}
					break;

				case EDIT_HIDE: {
					InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is dismissed using the edit box's window token, and the
					// soft-input mode is forced to hidden so it does not reopen when focus moves.
					// Focus goes back to the game layout before the box disappears.
					mgr.hideSoftInputFromWindow(mTextEdit.getWindowToken(), 0);
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					mGameLayout.requestFocus();
					mTextEdit.setVisibility(View.GONE);
				}
					break;

				case RATE_SHOW: {
					createRateMyApp();
				}
					break;

				case ALERT_SHOW: {
					// A message sent with sendEmptyMessage has an empty data bundle, so both
					// strings are null and the stored mMessageTitle and mMessage are shown.
					// RestorePurchaseAndroid relies on this when it sets those fields before
					// sending ALERT_SHOW.
					String strMessageTitle = msg.getData().getString("Title");
					String strMessage = msg.getData().getString("Message");
					if ((strMessageTitle != null && strMessageTitle.length() != 0)
							|| (strMessage != null && strMessage.length() != 0)) {
						mMessageTitle = strMessageTitle;
						mMessage = strMessage;
					}
					showAlert(mMessageTitle, mMessage);
				}
					break;

				case LOADING_SCREEN_SHOW: {
					launchLoadingScreen();
				}
					break;

				case GAME_FEED_HIDE: {
					IsAmazonVersion();
				}
					break;

				case GAME_FEED_SHOW: {
					IsAmazonVersion();
				}
					break;

				case ENABLE_OPEN_FEINT: {
					IsAmazonVersion();
				}
					break;

				case REQUEST_PURCHASE_FORTUMO:
					RequestPurchaseFortumoHandler();
					break;

				case SUBMIT_HIGH_SCORE:
					// The arguments were stored in fields by SubmitHighscore or retrieveScore
					// before the code was sent. A second call before this runs overwrites them, so
					// only the latest values reach the handler.
					SubmitHighscoreHandle(mSubmitScoreValue, mLeaderboard);
					break;

				case RETRIEVE_SCORE:
					RetrieveScoreHandle(mRange, mLeaderBoardId);
					break;

				case GAME_SCREEN_SHOW:
					showGameLayout();
					break;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Response code passed to nativeOnPurchase when billing is lost.
	 */
	protected static final int ERR_BILLING_RESPONSE = -1;

	private BillingService mBillingService;

	/**
	 * Billing back end chosen from the billingType string resource by getBillingType.
	 */
	private enum BillingType {
		ANDROID, FORTUMO, NONE
	}

	private BillingType billingType;

	/**
	 * Receives billing callbacks on the given handler. Only onBillingSupported acts on what it
	 * gets: it records support and starts a restore.
	 */
	private class DungeonsPurchaseObserver extends PurchaseObserver {
		private boolean mBuyAfterRestore = false;
		private boolean mPurchaseStateChanged = false;

		public DungeonsPurchaseObserver(Handler handler) {
			super(MainActivity.this, handler);
			this.mPurchaseStateChanged = false;
		}

		@Override
		public void onBillingSupported(boolean supported, String type) {
			// Records support for RestorePurchaseAndroid. When supported, the static
			// mRestoreSilently flag is set true before restoring; RestorePurchaseAndroid sets it
			// false for a restore the user asked for.
			if (supported) {
				supportedBilling = true;
			}
			else
				supportedBilling = false;

			if (supported) {
				ResponseHandler.mRestoreSilently = true;
				mBillingService.restoreTransactions();
			}
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState,
				String itemId, int quantity, long purchaseTime,
				String developerPayload) {
		}

		@Override
		public void onRequestPurchaseResponse(
				BillingService.RequestPurchase request,
				Consts.ResponseCode responseCode) {
		}

		@Override
		public void onRestoreTransactionsResponse(
				BillingService.RestoreTransactions request,
				Consts.ResponseCode responseCode) {
		}

		public void sendRequest() {
			this.mPurchaseStateChanged = false;
		}

		public void setbuyAfterRestore(boolean buyAfterRestore) {
			this.mBuyAfterRestore = buyAfterRestore;
		}
	}

	public DungeonsPurchaseObserver mDungeonsPurchaseObserver;

	/**
	 * Reports the disconnect to the engine twice: first as a purchase result with
	 * ERR_BILLING_RESPONSE, empty ids and 0, then as a purchase error under the id NO_ID.
	 */
	public void BillingDisconnected() {
		Log.e("Test", "Billing service disconnected!");
		mGameView.nativeOnPurchase(ERR_BILLING_RESPONSE, "", 0, "");
		mGameView.nativeOnPurchaseError("NO_ID",
				"Billing is unavailable");
	}

	private void ShowBillingAlert(final boolean successed,
			final boolean restore, String strProductId) {
	}

	private void RequestPurchaseFortumo() {
		// The request only queues REQUEST_PURCHASE_FORTUMO, so RequestPurchaseFortumoHandler runs
		// later on the handler's thread.
		mViewCommandHandler.sendEmptyMessage(REQUEST_PURCHASE_FORTUMO);

		Log.w("Test", "......................RequestPurchaseFortumo");
	}

	private String m_OrderID = "";

	private void RequestPurchaseFortumoHandler() {
	}

	private String getFortumoDisplayingText() {
		return getString(R.string.fortumo_displaying_text);
	}

	private boolean RestorePurchaseFortumo(boolean buyAfterRestore) {
		return true;
	}

	/**
	 * The comparison ignores case, and both a missing resource and an unrecognized value fall back
	 * to ANDROID. For example, "Fortumo" gives FORTUMO, "NONE" gives NONE, and "xyz" gives
	 * ANDROID.
	 */
	private BillingType getBillingType() {
		final String billingTypeString = getBillingTypeString();
		if (billingTypeString == null)
			return BillingType.ANDROID;

		return billingTypeString.compareToIgnoreCase("fortumo") == 0 ? BillingType.FORTUMO
				: billingTypeString.compareToIgnoreCase("android") == 0 ? BillingType.ANDROID
						: billingTypeString.compareToIgnoreCase("none") == 0 ? BillingType.NONE
								: BillingType.ANDROID;
	}

	protected String getBillingTypeString() {
		// Looks up the resource by name at run time so the string is optional. getIdentifier
		// returns 0 when no such string exists, and that maps to null.
		final int id = getResources().getIdentifier("billingType", "string",
				getPackageName());
		if (id == 0)
			return null;
		return getResources().getString(id);
	}

	public void requestShowGameView() {
		// Callable from any thread, because only the code is sent and showGameLayout runs on the
		// handler.
		mViewCommandHandler.sendEmptyMessage(GAME_SCREEN_SHOW);
	}

	// 获得可更新资源的存储路径
	public String GetDeviceUpdatableResourcesFolder() {
		// Returns an empty string while AppData has no pack files manager yet.
		return AppData.GetPackFilesManager() != null ? AppData
				.GetPackFilesManager().GetDataSDFolderForUpdatableResources()
				: "";
	}

	public String GetRemoteUpdatableResourcesFolder() {
		return "";
	}

	public String GetWelberexServicesPath() {
		return "";
	}

	public String GetWelberexServicesProtocolVersion() {
		return "";
	}

	public String GetProfileStorePath() {
		return "";
	}

	// 用于下载文件
	public void DownloadData() {
		boolean isXpanded = SupportedFeaturesHelper.isApkExpansionsSupported();
		// When APK expansions are supported, DownloaderActivity starts at once. Otherwise
		// preDownload first totals the size of the missing files so the user can be asked.
		if (isXpanded) {
			runDownload();
		} else {
			preDownload();
		}
	}

	// 预下载文件
	public void preDownload() {
		// The URLs come from ResValuesManager for the current pack files manager. Only those the
		// manager still needs are measured in the background task.
		String[] urls = ResValuesManager.getUrls(this,
				AppData.GetPackFilesManager());

		new CountDownloadingSizeTask().execute(urls);
	}

	// 询问用户是否开始下载
	public void askUserForDownload(long downlad_size) {
		// Runs from CountDownloadingSizeTask.onPostExecute. Confirming starts runDownload;
		// cancelling the dialog (for example with back) finishes the activity, because the game
		// cannot run without the data.
		try{
		Resources resources = getResources();
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(R.string.app_name);
		String message = resources.getString(R.string.NeedToDownloadMsg);
		// Bytes are turned into whole megabytes by two integer divisions, which replace the first
		// "#" in the message. For example, 5,000,000 bytes / 1024 = 4882, and 4882 / 1024 = 4, so
		// "4" is shown.
		message = message.replaceFirst("#",
				Long.toString(downlad_size / 1024 / 1024));
		alertDialog.setMessage(message);
		alertDialog.setButton(resources.getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (!SupportedFeaturesHelper
								.isFlurryReportFromEngineDisabled())
							FlurryReportAPI
									.ReportDowloadEvent(
											MainActivity.this,
											FlurryReportAPI.DownloadEventValue.REQUESTED,
											null);

						runDownload();
					}
				});
		alertDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (!SupportedFeaturesHelper
						.isFlurryReportFromEngineDisabled())
					FlurryReportAPI
							.ReportDowloadEvent(
									MainActivity.this,
									FlurryReportAPI.DownloadEventValue.CANCELED,
									null);

				finish();
			}
		});

		if (!SupportedFeaturesHelper.isFlurryReportFromEngineDisabled()) {
			FlurryReportAPI.ReportDowloadEvent(this,
					FlurryReportAPI.DownloadEventValue.SCREEN_SHOWN, null);
			FlurryReportAPI.ReportEvent(
					this,
					R.string.DownloadEvent,
					R.string.DownloadResolutionsParam,
					new StringBuilder()
							.append(AppData.GetPackFilesManager()
									.GetDisplayResolutionString()).append(" ")
							.append(AppData.GetPackFilesManager()
									.GetResolution()).toString());
		}

		alertDialog.show();
		}catch ( Exception e) {
			// Any failure while building or showing the dialog is reported as a failed download,
			// ends the timed download event, and leads to the connection-failed message and quit.
			// The message is posted, so it is shown after this call returns.
			if (!SupportedFeaturesHelper
					.isFlurryReportFromEngineDisabled()) {
				FlurryReportAPI.EndTimedEvent(getString(R.string.DownloadTimeEvent));
				FlurryReportAPI.ReportDowloadEvent(this,
						FlurryReportAPI.DownloadEventValue.FAILED,
						e.getMessage());
			}
			mHandler.post(new Runnable() {
				public void run() {
					showMessageAndQuit(getString(R.string.ConnectionFailed));
				}
			});
		}
	}

	/**
	 * Runs network requests off the UI thread and returns the total byte count to onPostExecute,
	 * which then asks the user.
	 */
	private class CountDownloadingSizeTask extends
			AsyncTask<String[], Integer, Long> {

		@Override
		protected Long doInBackground(String[]... params) {
			String[] urls = params[0];
			long totalSize = 0;
			for (int i = 0; i < urls.length; i++) {

				// Files the pack manager already has are skipped and add nothing to the total.
				if (AppData.GetPackFilesManager().IsNeedFile(urls[i])) {
					URL url = null;
					HttpURLConnection httpConn = null;

					int code = 0;
					try {
						url = new URL(urls[i]);
						URLConnection conn = url.openConnection();

						httpConn = (HttpURLConnection) conn;
						// HttpURLConnection does not follow a redirect to a different protocol, so
						// redirect codes can still arrive even with following turned on.
						httpConn.setInstanceFollowRedirects(true);
						code = httpConn.getResponseCode();
						Log.v("engine", httpConn.getResponseMessage());
						Log.v("engine", "code:" + code);

						// redirected, size cannot be counted
						if (code == HttpURLConnection.HTTP_MOVED_PERM ||
								code == HttpURLConnection.HTTP_MOVED_TEMP ||
								code == HttpURLConnection.HTTP_SEE_OTHER ||
								code == HttpStatus.SC_TEMPORARY_REDIRECT) {
							Log.v("engine", httpConn.getResponseMessage());
							// This returns from the whole task, so sizes already added are
							// discarded and the user is asked about a 0 MB download.
							return (long) 0;
						}
						// getContentLength returns -1 when the size is unknown, which adds
						// nothing. A URL that fails with an exception adds nothing and the loop
						// continues.
						totalSize += Math.max(conn.getContentLength(), 0);
					} catch (MalformedURLException e) {

						e.printStackTrace();
					} catch (IOException e) {

						e.printStackTrace();
					} finally {
						// Runs on every path, including exceptions, so each measured URL releases
						// its connection before the next one is opened.
						if (httpConn != null)
							httpConn.disconnect();
					}

				}
			}
			return totalSize;
		}

		@Override
		protected void onPostExecute(Long result) {
			askUserForDownload(result);
		}

	}

	void runDownload() {
		// DOWNLOAD_REQUEST ties the result to onActivityResult. Setting both transition animations
		// to 0 switches screens without animation.
		startActivityForResult(new Intent(this, DownloaderActivity.class), DownloaderActivity.DOWNLOAD_REQUEST);
		overridePendingTransition(0, 0);
	}

	public void showMessageAndQuit(String msg) {
		// Dismissing with OK finishes the activity and logs the account out. Cancelling it with
		// back only finishes the activity.
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(R.string.app_name);
		alertDialog.setMessage(msg);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				MainActivity.this.finish();
				CCAccount.accountLogout();
			}
		});
		alertDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				MainActivity.this.finish();
			}
		});
		alertDialog.show();
	}

	public void afterDownload() {
		// Reached from onActivityResult once DownloaderActivity reports RESULT_OK.
		LoadGame();
	}

	void InitiateLayout() {
		// setContentView must come first so each findViewById below resolves. The edit box is
		// hidden before its listener is added, and GameView.Init receives this activity as both
		// context and callback.
		setContentView(R.layout.engine);
		mProgessView = findViewById(R.id.progress_view_id);
		mLogoLoading = (ViewGroup) findViewById(R.id.LogoLayoutInMain);
		mProgressBar = (ProgressBar) findViewById(R.id.LogoProgressBarInMain);
		mGameLayout = (ViewGroup) findViewById(R.id.GameLayout);
		mTextEdit = (EditText) findViewById(R.id.EditText);
		mTextEdit.setVisibility(View.GONE);
		mTextEdit.addTextChangedListener(this);
		mProgessView.setVisibility(View.INVISIBLE);
		mBlackBackground = (ViewGroup) findViewById(R.id.BlackBackground);
		mGameView = (GameView) findViewById(R.id.GameView);
		mGameView.Init(this, this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: the handler and static instance are set first, and
		// SupportedFeaturesHelper.Init runs before each isXxx feature query below. AppData.Init
		// runs before anything reads the pack files manager, and InitiateLayout runs last.
		Log.d("test", "qqq: onCreate");
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
		activity = this;
		Log.w("Test", "kkk onCreate");

		NativeCallsReciever.Instance(this);

		SupportedFeaturesHelper.Init(this);
		setupOrientationForActivity(this);
		HailstoneAPI.initialized(this);

		if (SupportedFeaturesHelper.isStrictModeEnabled())
			enableStrictMode();

		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);

		AppData.Init(getApplicationContext());

		m_awPlatform = new AwPlatform(getApplicationContext());

		// Force Update SDK
		VersionHandler handler = new VersionHandler(this);
		// Builds the version-check URL from getAppId and getFlurryChanneId and starts the check;
		// VersionHandler receives the result.
		String url = VersionTask.getVersionInstall(this, getAppId(),
				getFlurryChanneId(), false);

		new VersionTask(url, this, handler).execute();

		Log.i("test", "ForceUpdate SDK has initilised ");

		try {
			// Creation failures are caught as Throwable and leave m_facebook null. The lifecycle
			// methods below check for null, so the activity keeps working without the
			// social-connect object.
			if ( SupportedFeaturesHelper.isFacebookEnabled() )
			{
				m_facebook = new FacebookSC(this);
				m_facebook.onCreate(savedInstanceState);
			}	
		} catch (Throwable e) {
			Log.e("test", "Exeption on SocialConnectMng creation: " + e.getMessage());
			e.printStackTrace();
		}
		
		if ( IsChartBoostAllowed() )
		{
			try {
				initChartBoost();
			} catch (Exception e) {
				Log.e("test", "Exception: " +e.getMessage());
			}
		}

		if(SupportedFeaturesHelper.isWelberexPropertiesEnabled())
			WelberexProperties.loadProperties(this);

		InitiateLayout();
		
		Log.d(getClass().getSimpleName(), "onCreate end");
	}

	private void initChartBoost()
	{

	}

	@Override
	public void OnGLReady(String glExtensionString) {
		mHandler.post(new Runnable() {
			public void run() {
				if (m_needAskDownloadData) {
					DownloadData(glExtensionString);
					m_needAskDownloadData = false;
				}
			}
		});
	}

	private void DownloadData(String glExtensionString) {
		// The extension string has to reach the pack manager before SetUpAndCheckResolutions,
		// which picks what to load. If that check fails, nothing more happens here. If the data is
		// already present the game loads at once; otherwise the download flow starts.
		m_glExtensionString = glExtensionString;
		AppData.GetPackFilesManager().SetUpGLExtensionsString(glExtensionString);

		if (AppData.GetPackFilesManager().SetUpAndCheckResolutions(this)) {
			AppData.GetPackFilesManager().PrepareDataDirectory();
			if (AppData.GetPackFilesManager().IsDataReady())
				LoadGame();
			else
				DownloadData();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void enableStrictMode() {
	}

	/**
	 * Returns false for the IsAmazonVersion build, or when the feature flag is off.
	 */
	private boolean IsChartBoostAllowed()
	{

		if(IsAmazonVersion())
			return false;

		if(!SupportedFeaturesHelper.isChartBoostEnabled())
			return false;

		return true;
	}

	public boolean isOnline() {
		// getActiveNetworkInfo returns null when there is no default network. The resulting
		// exception is caught and the method returns false.
		Logger.Debug("test", "isOnline");
		boolean online = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			online = cm.getActiveNetworkInfo().isConnectedOrConnecting();
		} catch (Exception e) {
			Log.e("test", "isOnline Exception: " + e.getMessage());
			e.printStackTrace();
		}
		return online;
	}

	public String getUDID() {
		// Reads the ANDROID_ID secure setting. GetUniqueId combines it with the IMEI.
		return Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);

	}

	public String getIMEI() {
		TelephonyManager telephonyManager = (TelephonyManager) MainActivity.this
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}

	private void StartGame() {
		// Runs under the same lock as destroyGame. The view is made focusable so key and touch
		// input reach it. The texture type is set before StartNativeInit, and the screen is kept
		// on while the game runs.
		synchronized (m_bCloseApp) {
			if (!m_bCloseApp) {
				mGameView.setId(777);
				mGameView.setFocusable(true);
				mGameView.setFocusableInTouchMode(true);
				mGameView.setTextureCompressionType(AppData
						.GetPackFilesManager().GetTexturesType());
				mGameView.StartNativeInit();
				if (mGameView == null)
					Log.e("test", "xxx: mGameView == null");

				getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

				int iABSegmentId = GetABSegmentIdx();
				if (!SupportedFeaturesHelper
						.isFlurryReportFromEngineDisabled()) {
					// GetABSegmentIdx returns 0 or 1, which selects one of the AB_SegmentEvents
					// strings as the event name to report.
					String szSegmentEvent = getResources().getStringArray(
							R.array.AB_SegmentEvents)[iABSegmentId];
					FlurryReportAPI.ReportEvent(szSegmentEvent, "param",
							"value");
				}

			}
		}
	}

	private void RegisterSponsorPay() {
	}

	public void ShowProgressView(float fProgress) {
		// A fraction such as 0.5 becomes 50. Progress 0 marks the first call of a run, which hides
		// the logo and black background and brings the progress view forward. At 100 or more the
		// view fades out and the bar resets to 0, so the next run shows the view again.
		int iProgress = (int) (100 * fProgress);

		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressViewProgressBar);
		if (progressBar.getProgress() == 0) {
			Log.d("test", "qqq: ShowProgressView null == mProgessView");
			mLogoLoading.setVisibility(View.INVISIBLE);
			mBlackBackground.setVisibility(View.INVISIBLE);
			mProgessView.setVisibility(View.VISIBLE);
			mProgessView.bringToFront();
			mProgessView.invalidate();
			mGameView.invalidate();
			mLogoLoading.invalidate();
			mBlackBackground.invalidate();
		}
		progressBar.setProgress(iProgress);
		if (iProgress >= 100) {
			Log.d("test", "qqq: ShowProgressView iProgress >= 100");
			Animation HideAnimation = AnimationUtils.loadAnimation(this,
					R.anim.progress_hide);
			HideAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					mGameView.requestRender();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mProgessView.setVisibility(View.GONE);
					progressBar.setProgress(0);
				}
			});
			mProgessView.startAnimation(HideAnimation);
		}
	}

	// Index of the A/B segment derived from the unique id hash
	public int GetABSegmentIdx() {
		// Java's % keeps the sign of the dividend, so the remainder is -1, 0 or 1, and abs maps it
		// to 0 or 1. For example, a hash of -7 gives -7 % 2 = -1, so the index is 1. Taking abs
		// after the modulo also covers Integer.MIN_VALUE.
		int idHash = GetUniqueIdHash();
		return StrictMath.abs(idHash % 2); // AB_SEGMENT_COUNT is 2 now
	}

	public String GetUniqueId() {
		// Concatenates IMEI and ANDROID_ID behind a fixed prefix, so the hash, and with it the
		// segment, stays the same while both ids stay the same.
		return "UID:" + getIMEI() + getUDID();
	}

	public int GetUniqueIdHash() {
		return GetUniqueId().hashCode();
	}

	private void StartLogos() {

		// Queues the two logo drawables in display order, then makes the logo layer the only
		// visible one before the animation chain starts.
		m_logoResQueue = new LinkedList<Integer>();
		m_logoResQueue.add(mResLogoWelberex);
		m_logoResQueue.add(mResLogoFridays);

		showLogoLoading();
		AnimateBackground();
	}

	private void SkipLogo() {
		// Resets the fade state so a later AnimateBackground starts with a fade-in, stops the
		// current animation, and tells the engine the logos are finished.
		m_logoFadeState = 0;
		mLogoLoading.clearAnimation();
		mGameView.afterLogos();
	}

	/**
	 * Fade state: 0 means the next step loads a logo and fades it in, 1 means hold, 2 means fade
	 * out.
	 */
	private int m_logoFadeState = 0;

	private void AnimateBackground() {
		long fadeDuration = 1000;
		long visibleDuration = 1000;

		// Each animation's end listener calls this again, so every logo passes through states 0, 1
		// and 2. With two logos that is six one-second animations, about 6 seconds. The chain ends
		// only when the state is 0 and the queue is empty, and then afterLogos is called.
		if ((m_logoFadeState != 0) || !m_logoResQueue.isEmpty()) {
			Animation fadeAnim = null;

			if (m_logoFadeState == 0) {
				// From invisible to visible logo
				mLogoLoading
						.setBackgroundResource(m_logoResQueue.poll().intValue());

				fadeAnim = new AlphaAnimation(0.0f, 1.0f);
				fadeAnim.setDuration(fadeDuration);
				m_logoFadeState = 1;
			} else if (m_logoFadeState == 1) {
				// Show logo for some time
				fadeAnim = new AlphaAnimation(1.0f, 1.0f);
				fadeAnim.setDuration(visibleDuration);
				m_logoFadeState = 2;
			} else {
				// From visible to invisible logo
				fadeAnim = new AlphaAnimation(1.0f, 0.0f);
				fadeAnim.setDuration(fadeDuration);
				m_logoFadeState = 0;
			}

			AnimationListener animList = new AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					AnimateBackground();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}

			};
			fadeAnim.setAnimationListener(animList);
			mLogoLoading.startAnimation(fadeAnim);
		} else {
			mGameView.afterLogos();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reloads the drawable ids after a configuration change such as a locale switch.
		super.onConfigurationChanged(newConfig);

		localizePictures();
	}

	private void localizePictures() {
		// Must run before StartLogos, which queues these ids. Without it the logo queue would hold
		// zeros.
		mResLogoWelberex = R.drawable.logo_welberex;
		mResLogoFridays = R.drawable.logo_fridays;
		mResLoadingScreen = R.drawable.load_game;
	}

	private void LoadGame() {
		// Shows the layers and raises the logo layer, starts native init, then sets up the
		// drawable ids and starts the logo sequence.
		showAllLayoutElements();
		mLogoLoading.bringToFront();

		StartGame();
		setupLogoSplashes();
	}

	protected void StartStatisticsSesion() {
		// A session starts only when getFlurryUserId gives a non-empty id; it returns null here,
		// so subclasses must override it. The rewards helper is created once and reused across
		// sessions.
		String userId = getFlurryUserId();
		if ((userId != null) && !userId.equals("")) {
			if (flurryRewardAPI == null)
				flurryRewardAPI = new FlurryRewardAPI(this,
						getString(R.string.flurry_access_code),
						getFlurryAPIKey());

			FlurryReportAPI.StartSession(this, getPackageName()
					+ ".ACTION_CATALOG", getFlurryAPIKey(), userId);
		}
	}

	protected void EndStatisticsSesion() {
		FlurryReportAPI.EndSession();
	}

	public void showInterstitial(String location)
	{

	}

	@Override
	protected void onRestart() {
		Log.d("test", "qqq: onRestart");
		super.onRestart();
		
	}

	@Override
	protected void onStart() {
		Log.d("test", "qqq: onStart");
		super.onStart();
		// Restarts the view, opens a statistics session and forwards onStart to the social-connect
		// object. The first-run block runs only once per install.
		if (mGameView != null)
			mGameView.onStart();
		StartStatisticsSesion();

		SharedPreferences preferences = getSharedPreferences(
				USER_DETAILS_PREFRENCES_ID, Context.MODE_PRIVATE);
		if (preferences.getBoolean(FIRST_RUN_PREFRENCES_VALUE_ID, true)) {
			// set false on all next runs
			preferences.edit().putBoolean(FIRST_RUN_PREFRENCES_VALUE_ID, false)
					.commit();

			if (SupportedFeaturesHelper.isLeadBoltSupported())
				LeadBoltTracker.TrackApp(this);

			if ((AppData.GetPackFilesManager().GetTextureName() != null)
					&& !SupportedFeaturesHelper
							.isFlurryReportFromEngineDisabled()) {
				String sTextures = AppData.GetPackFilesManager()
						.GetTextureName();
				FlurryReportAPI.ReportEvent("UsedTextures", "TexturesType",
						sTextures);
			}
		}
		if (m_facebook != null) {
			m_facebook.onStart();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("test", "qqq: onResume");
		// The activity is resumed for the analytics library after super.onResume and before the
		// game view resumes. onPause reverses the order.
		CCAnalyse.onActivityResume(this);
		
		if (mGameView != null)
			mGameView.onResume(); 

		RegisterSponsorPay();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("test", "qqq: OnPause");
		if (mGameView != null)
			mGameView.onPause();
		
		CCAnalyse.onActivityPause(this);
	}

	@Override
	protected void onStop() {
		Log.d("test", "qqq: OnStop");

		// The toast is hidden before the activity stops. After the statistics session closes, the
		// offline notification alarm is scheduled each time the activity stops.
		ToastHide();

		super.onStop();
		if (mGameView != null)
			mGameView.onStop();

		EndStatisticsSesion();
		StartOfflineNotification();
		if (m_facebook != null) {
			m_facebook.onStop();
		}
	}

	@Override
	protected void onDestroy() {
		// destroyGame may kill the process, so nothing after this call should be relied on.
		super.onDestroy();
		Log.w("test", "qqq: OnDestroy");
		destroyGame();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.d("test", "qqq: onSaveInstanceState");
		super.onSaveInstanceState(outState);
		if (m_facebook != null) {
			m_facebook.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.d("test", "qqq: onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Music commands are queued as GL thread tasks rather than called directly, so they run on
		// the renderer thread. The focus change itself is then forwarded to the view.
		Log.d("test", "qqq: onWindowFocusChanged hasFocus: " + hasFocus);
		if (mGameView != null) {
			if (hasFocus) {
				Log.d("test", "qqq: before nativeOnResumeMusic");
				mGameView.AddGlThreadTask(GameView.GlThreadTasks.GTT_ResumeMusic);
				Log.d("test", "qqq: after nativeOnResumeMusic");
			} else {
				mGameView.AddGlThreadTask(GameView.GlThreadTasks.GTT_PauseMusic);
			}
			mGameView.onFocusChanged(hasFocus);
		}
	}

	protected String getFlurryAPIKey() {
		// Reads the key from the resource value named flurryAPIKey.
		return ResValuesManager
				.getStringValue(this, "flurryAPIKey");
	}

	public String getAppId() {
		return "";
	}

	public String getFlurryChanneId() {
		return "";
	}

	protected String getFlurryUserId() {
		return null;
	}

	public void ShowFlurryOffers(String offersPlace) {
		Log.w("Test",
				"Flurry offers have been temporary turned off");
	}
	
	private FlurryRewardAPI flurryRewardAPI = null;

	public void RequestRewards(GameView gameView, long lastInstallTime)
	{
		Log.w("Test", "......................RequestRewards");
		if (flurryRewardAPI != null)
			flurryRewardAPI.RequestRewardsInThread(gameView, lastInstallTime);
	}

	public void terminateGame() {
		// Posts exitGame to the main thread so it runs there whichever thread calls this.
		mHandler.post(new Runnable() {
			public void run() {
				exitGame();
			}
		});
	}

	public void destroyGame() {
		// For ANDROID billing, the service is unbound and stopped. When native code was
		// initialized, the native side is destroyed and then the process is killed, under the same
		// lock as StartGame.
		if (billingType == BillingType.ANDROID) {
			if (mBillingService != null) {
				mBillingService.unbind();
			}
			Intent intent = new Intent(this, BillingService.class);
			stopService(intent);

		}
		synchronized (m_bCloseApp) {
			if ((mGameView != null) && mGameView.IsNativeInited()) {
				mGameView.nativeOnDestroy();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	}

	/**
	 * Period in hours. The default of -1 turns the alarm off until InitOfflineNotifications
	 * supplies a value of 0 or more.
	 */
	private int m_offlineNotificationPeriod = -1;
	private String m_offlineNotificationTitle = "";
	private String m_offlineNotificationMessage = "";

	private void StartOfflineNotification() {
		Log.d("NOTIFY", "Start Notify");
		if (m_offlineNotificationPeriod >= 0) {
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			Intent intent = new Intent(this, TimeNotification.class);
			intent.putExtra("title", m_offlineNotificationTitle);
			intent.putExtra("message", m_offlineNotificationMessage);
			// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for the same receiver, and
			// cancel clears its alarm, so only one repeating alarm exists. A period of 3 hours
			// gives a delay of 3 × 3,600,000 = 10,800,000 ms, both as the first delay and as the
			// repeat interval. The int product stays in range only for periods up to 596.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
					intent, PendingIntent.FLAG_CANCEL_CURRENT);
			am.cancel(pendingIntent);

			int delay = 3600 * 1000 * m_offlineNotificationPeriod;

			am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
					+ delay, delay, pendingIntent);
		}
	}

	// //////////////////////////////////////EDIT TEXT //////////////////////////////////////
	protected static final int EDIT_SHOW = 0;

	protected static final int EDIT_HIDE = 1;

	public void afterTextChanged(Editable s) {
		// Only forwards while the box is visible, so text changes made while it is hidden do not
		// reach the engine.
		if (mTextEdit.getVisibility() == View.VISIBLE) {
			mGameView.OnEditTextChanged(s.toString());
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void showEditText() {
		mViewCommandHandler.sendEmptyMessage(EDIT_SHOW);
	}

	public void hideEditText() {
		mViewCommandHandler.sendEmptyMessage(EDIT_HIDE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Volume keys step the music stream up or down by one index and show the system volume UI.
		// Other keys go to the engine when a game view exists. Returning true consumes every key,
		// so no default handling such as back-to-finish takes place.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			int index_increment;

			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
				index_increment = -1;
			else
				index_increment = +1;

			AudioManager audioManager = (AudioManager) getApplicationContext()
					.getSystemService(Activity.AUDIO_SERVICE);
			int volume_index = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					volume_index + index_increment, AudioManager.FLAG_SHOW_UI);
		} else if (mGameView != null) {
			mGameView.nativeOnKeyEvent(event.getAction(), event.getKeyCode(),
					event.getUnicodeChar());
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {

				// Without a game view, back opens an exit confirmation. Confirming logs the
				// account out, finishes the activity and calls System.exit; the other button only
				// closes the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("确认退出吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确认",new android.content.DialogInterface.OnClickListener() {
					
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						CCAccount.accountLogout();
						MainActivity.this.finish();
						System.exit(0);
					}
				});
				builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();								
					}
				});
				builder.create().show();

			}

		}

		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.w("Test", "..................onKeyUp22");

		// Volume keys were handled on key down. Other key-ups go to the engine, and back without a
		// game view calls exitGame.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			// do nothing, volume_index already decremented or incremented
		} else if (mGameView != null) {
			mGameView.nativeOnKeyEvent(event.getAction(), event.getKeyCode(),
					event.getUnicodeChar());
		} else {
			Log.w("Test", "..................onKeyUp");
			if (keyCode == KeyEvent.KEYCODE_BACK) {

				Log.w("Test", ".........type==........getType()");
				exitGame();

			}

		}

		return true;
	}

	// //////////////////////////////////////EDIT TEXT //////////////////////////////////////

	protected static final int RATE_SHOW = 4;
	protected static final int ALERT_SHOW = 20;

	protected static final int SUBSCRIBER_SHOW = 5;

	protected static final int SUBMIT_HIGH_SCORE = 30;

	protected static final int URL_MORE_GAMES = 0;

	protected static final int OTHER = 6;

	protected static final int URL_RATE_ME = 2;

	public void showNewsSubscriber() {
		mViewCommandHandler.sendEmptyMessage(SUBSCRIBER_SHOW);
	}

	public void showRateMyApp(boolean showChoice) {
		// With showChoice the three-button dialog is shown through the handler. Otherwise the
		// rating page opens at once.
		if (showChoice) {
			mViewCommandHandler.sendEmptyMessage(RATE_SHOW);
		} else {
			ShowBrowser(MainActivity.URL_RATE_ME);
		}
	}

	public void createRateMyApp() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		Context ctx = getApplicationContext();

		alertDialog.setTitle(ctx.getString(R.string.rate_me_title));
		if (SupportedFeaturesHelper.isAmazonVersion())
			alertDialog.setMessage(ctx
					.getString(R.string.rate_me_text_amazon_store));
		else
			alertDialog.setMessage(ctx
					.getString(R.string.rate_me_text_google_play));

		// The engine gets 0 for yes, which also opens the rating page, 1 for no and 2 for later.
		// The dialog text depends on IsAmazonVersion.
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				ctx.getString(R.string.rate_me_yes), new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mGameView.nativeOnRated(0);
						dialog.dismiss();
						ShowBrowser(MainActivity.URL_RATE_ME);
					}

				});

		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				ctx.getString(R.string.rate_me_no), new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mGameView.nativeOnRated(1);
						dialog.dismiss();
					}

				});

		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
				ctx.getString(R.string.rate_me_later), new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mGameView.nativeOnRated(2);
						dialog.dismiss();
					}

				});

		alertDialog.show();
	}

	public void showAlert(String title, String message) {
		// Shows the given title and message with a single OK button that only dismisses it.
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok),
				new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						return;
					}
				});

		alertDialog.show();
	}

	public void ShowBrowser(String url, int urlID) {
		Intent intent = new Intent(Intent.ACTION_VIEW);

		intent.setData(Uri.parse(url));
		startActivity(intent);
	}

	public void ShowBrowser(String strUrl) {
		Intent intent = new Intent(Intent.ACTION_VIEW);

		intent.setData(Uri.parse(strUrl));
		startActivity(intent);
	}

	public void ShowBrowser(int urlID) {
		String navigateUrl = null;
		// Only URL_MORE_GAMES and URL_RATE_ME set a URL. Their values (0 and 2) are separate from
		// the handler's message codes because this switch is the only place they are used.
		switch (urlID) {
		case URL_MORE_GAMES: {
			if (IsAmazonVersion())
				navigateUrl = "http://www.amazon.com/gp/mas/dl/android?p="
						+ getPackageName().toLowerCase() + "&showAll=1";
			else
				navigateUrl = "market://search?q=welberex";
		}
			break;
		case URL_RATE_ME: {
			navigateUrl = GetRateUrl();
		}
			break;
		}
		ShowBrowser(navigateUrl);
	}

	private String GetRateUrl() {
		return IsAmazonVersion() ? "http://www.amazon.com/gp/mas/dl/android?p="
				+ getPackageName().toLowerCase() : "market://details?id="
				+ getPackageName().toLowerCase();
	}

	public void EnableInAppPurchases() {
	}

	private boolean RequestPurchaseAndroid(String strPurchaseId) {
		// Returns whatever requestPurchase reports. The stored payload goes with the request.
		if (!SupportedFeaturesHelper.isFlurryReportFromEngineDisabled())
			FlurryReportAPI.ReportEvent("IAP_AndroidEngine",
					"RequestPurchase", strPurchaseId);

		return mBillingService.requestPurchase(strPurchaseId, "inapp",
				mPayloadContents);
	}

	public boolean RequestPurchase(String strPurchaseId) {
		return true;
	}

	public boolean RestorePurchase() {
		return true;
	}

	public void redeemWithCode() {

	}

	public void exitGame() {
	}

	public void getMoreGame() {
	}

	public boolean isSound() {
		return true;
	}

	public String getType() {
		return "EDITON_DEFAULT";

	}

	private boolean RestorePurchaseAndroid() {
		// When billing is unsupported, the stored alert fields are filled and ALERT_SHOW is sent
		// with no data, so the handler shows them, and the method returns false. Otherwise the
		// restore runs with mRestoreSilently false.
		if (!supportedBilling) {
			mMessageTitle = getResources().getString(
					R.string.billing_not_supported_title);
			mMessage = getResources().getString(
					R.string.billing_not_supported_message);
			mViewCommandHandler.sendEmptyMessage(ALERT_SHOW);
			return false;
		} else {
			if (!SupportedFeaturesHelper
					.isFlurryReportFromEngineDisabled())
				FlurryReportAPI.ReportEvent("IAP_AndroidEngine",
						"RestoreTransactions", "");
			ResponseHandler.mRestoreSilently = false;
			mBillingService.restoreTransactions();
		}
		return true;
	}

	public void SendStatisticsEvent(String eventId,
			Map<String, String> parameters, boolean timed) {
		FlurryReportAPI.SendEvent(eventId, parameters, timed);
	}

	public void EndFlurryTimedEvent(String eventId) {
		FlurryReportAPI.EndTimedEvent(eventId);
	}

	public void GameFeedHide() {
		Log.w("Test", "..................GameFeedHide");
		mViewCommandHandler.sendEmptyMessage(GAME_FEED_HIDE);
	}

	public void GameFeedShow() {
		Log.w("Test", "..................GameFeedShow");
		mViewCommandHandler.sendEmptyMessage(GAME_FEED_SHOW);
	}

	public void EnableOpenFeint() {
		Log.w("Test", "..................EnableOpenFeint");
		mViewCommandHandler.sendEmptyMessage(ENABLE_OPEN_FEINT);
	}

	// ////////////////////////////////////////////////////////////////////////////////////
	// start of stuff to install external apk
	// ////////////////////////////////////////////////////////////////////////////////////

	public void InstallExternalApk(Context context, File file) {
		Log.d("Test", "xxx: begin InstallExternalApk, strApkPath = "
				+ file.getAbsolutePath());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The MIME type is found from the file's extension so the system can choose an installer.
		// FLAG_ACTIVITY_NEW_TASK is added because the given context may not be an activity.
		String extension = MimeTypeMap
				.getFileExtensionFromUrl(Uri.fromFile(file).toString());
		String mimetype = MimeTypeMap.getSingleton()
				.getMimeTypeFromExtension(extension);
		intent.setDataAndType(Uri.fromFile(file), mimetype);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		Log.w("Test", "xxx: end InstallExternalApk");
	}

	// ////////////////////////////////////////////////////////////////////////////////////
	// end of stuff to install external apk
	// ////////////////////////////////////////////////////////////////////////////////////

	public int SponsorPayGetCurrency(String strAppID, String strSecurityToken,
			String strPlayer) {
		return 0;
	}

	public int SponsorPayCallRewarder(String strAppID, String strSecretKey,
			String strSecurityToken, String strPlayer, String strOfferTypes) {
		
		Log.e("test", "SponsorPayCallRewarder: not implemented");
		getApplicationContext();
		
		Map<String, String> customParams = new HashMap<String, String>();
		customParams.put("pub0", "qwerty0");
		customParams.put("offer_types", strOfferTypes);
		
		return -1;
	}

	public int SponsorPayRequestFeatureUnlockStatus(String strAppID,
			String strSecurityToken, String strPlayer) {
		return 0;
	}

	public void ShowSponsorPayFeatureUnlockWall(String strAppID,
			String strSecurityToken, String strPlayer, String strOfferTypes,
			String unlockItemId, String unlockItemName) {

	}

	public void ShowSponsorPayOfferwall(String strAppID,
			String strSecurityToken, String strPlayer, String strOfferTypes) {

	}

	/**
	 * Records whether the screen was last turned on or off. Other actions leave the value
	 * unchanged, and it starts as on.
	 */
	public class ScreenReceiver extends BroadcastReceiver {
		private boolean wasScreenOn = true;

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				setWasScreenOn(false);
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				setWasScreenOn(true);
			}

		}

		public boolean wasScreenOn() {
			return wasScreenOn;
		}

		public void setWasScreenOn(boolean wasScreenOn) {
			this.wasScreenOn = wasScreenOn;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// DownloaderActivity results are handled here: RESULT_USER_CANCELED finishes the activity,
		// RESULT_OK loads the game, and other codes are ignored. Other request codes go to super
		// and to the social-connect object.
		if (requestCode == DownloaderActivity.DOWNLOAD_REQUEST) {
			if (resultCode == DownloaderActivity.RESULT_USER_CANCELED) {
				// no wait, but pack not downloaded, close program.
				finish();
			} else if (resultCode == DownloaderActivity.RESULT_OK) {
				// wait, pack downloaded.
				afterDownload();
			}
		} else {
			Log.d("test", "xxx: onActivityResult");
			super.onActivityResult(requestCode, resultCode, data);
			if (m_facebook != null)
				m_facebook.onActivityResult(requestCode, resultCode, data);
		}
	}

	private int mSubmitScoreValue;
	private String mLeaderboard;

	public void SubmitHighscore(int scoreValue, String leaderboard) {
		// The values are stored in fields because sendEmptyMessage carries no arguments. The
		// handler reads them when it processes SUBMIT_HIGH_SCORE.
		mSubmitScoreValue = scoreValue;
		mLeaderboard = leaderboard;
		Log.w("Test", ".................SubmitHighscore: submitScore "
				+ scoreValue);
		mViewCommandHandler.sendEmptyMessage(SUBMIT_HIGH_SCORE);
	}

	public void SubmitHighscoreHandle(int scoreValue, String leaderboard) {
		try {
			Log.w("Test", ".................SubmitHighscoreHandle start");
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private int mRange;
	private int mLeaderBoardId;

	public void retrieveScore(int range, int leaderBoardId) {
		// Stores the arguments for the RETRIEVE_SCORE case, the same way SubmitHighscore does.
		mRange = range;
		mLeaderBoardId = leaderBoardId;
		mViewCommandHandler.sendEmptyMessage(RETRIEVE_SCORE);
	}

	public void RetrieveScoreHandle(int range, int leaderBoardId) {
	}

	public boolean IsSupportedGles2() {
		return false;
	}

	public boolean IsAmazonVersion() {

		return SupportedFeaturesHelper.isAmazonVersion();
	}

	public void OpenSendMessageWindow(String body, String subject) {
		try {
			final Intent emailIntent = new Intent( android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			// A newline and the rating URL are appended to the body. Errors such as having no app
			// that can send are logged and swallowed.
			body += "\n";
			emailIntent.putExtra(Intent.EXTRA_TEXT, body + GetRateUrl());
			startActivity(Intent.createChooser(emailIntent, "Email:"));		
		} catch (Exception e) {			
			e.printStackTrace();
		}			
	}
	
	public void ToastNotification(final String message, final float time,
			final int gravity) {
		// The toast is built on the UI thread and kept in the field, so ToastHide can hide it
		// later, for example in onStop.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				toast = CustomToast.makeToast(getApplicationContext(),
						message, time);
				toast.setGravity(gravity, 0, 0);
				toast.show();
			};
		});
	}

	// ////////////////////hailstone report/////////////////////
	public void customEvent(String eventType, int cyrstals, int level) {
		// Numbers are sent as strings. MAX_LEVEL, ENTER_GAME and GAME_FAILED send house and level;
		// any other type sends the first number under "cryastal". For example, ("ENTER_GAME", 12,
		// 3) sends {house: "12", level: "3"}.
		Map<String, Object> params = new HashMap<String, Object>();
		String House = Integer.valueOf(cyrstals).toString();
		String Level = Integer.valueOf(level).toString();
		if (("MAX_LEVEL".equals(eventType)) || ("ENTER_GAME".equals(eventType))
				|| ("GAME_FAILED".equals(eventType))) {
			params.put("house", House);
			params.put("level", Level);
		} else {
			params.put("cryastal", House);
		}
		HailstoneAPI.customEvent(eventType, params);
	}

	public void ToastHide() {
		// Clears the reference after hiding it, so a second call does nothing.
		if (toast != null) {
			toast.hide();
			toast = null;
		}
	}

	public void InitOfflineNotifications(final int period, final String title,
			final String message) {
		// Only stores the values. The alarm is scheduled on the next onStop.
		m_offlineNotificationPeriod = period;
		m_offlineNotificationTitle = title;
		m_offlineNotificationMessage = message;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The stored intent is replaced first by the new one and then by an empty Intent, so
		// getIntent afterwards returns no action or extras.
		setIntent(intent);
		setIntent(new Intent());
	}

	public void showMessageAndQuit() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog cannot be cancelled. Yes logs out, finishes the activity and calls
		// destroyGame, which kills the process once native code is running.
		builder.setMessage(getString(R.string.confirm_message))
				.setCancelable(false)
				.setPositiveButton(R.string.confirm_yes,
						new DialogInterface.OnClickListener() {
							public void onClick(
									final DialogInterface dialog, final int id) {
								Log.i("showMessageAndQuit",
										"AAAAAAAAAAAAAAAAAAAAAAAAAA");
								CCAccount.accountLogout();
								MainActivity.this.finish();
								MainActivity.this.destroyGame();
							}
						})
				.setNegativeButton(R.string.confirm_no,
						new DialogInterface.OnClickListener() {
							public void onClick(
									final DialogInterface dialog, final int id) {
								dialog.cancel();
							}
						});

		builder.create().show();
	}

	byte[] ConertJPGtoPNG(byte[] jpg) {
		byte res[] = null;
		Bitmap bmp;

		try {
			// decodeByteArray returns null for data it cannot decode, and the resulting exception
			// is caught, so the method returns null. PNG is lossless, so the quality argument of
			// 100 has no effect.
			bmp = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bmp.compress(CompressFormat.PNG, 100, stream);
			res = stream.toByteArray();
		} catch (Exception e) {
			Log.e("test", "Failed to execute ConertJPGtoPNG");
			e.printStackTrace();
		}

		return res;
	}

	public static Bundle GetAppMetadata(Context context) {
		// Returns null when the package lookup fails. metaData is itself null when the manifest
		// declares no meta-data.
		ApplicationInfo ai = null;
		try {
			ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			Log.e("test", "NameNotFoundException: " + e.getMessage());
			return null;
		}
		return ai.metaData;

	}

	public String getValueFromAppMetadata(String key) {
		// Any stored type is converted with toString; for example, an integer 5 gives "5". Returns
		// null when there is no bundle or no such key.
		String retrievedValue = null;

		Bundle bundle = GetAppMetadata(this);
		if (bundle == null)
			return retrievedValue;

		Object value = bundle.get(key);
		if (value != null)
			retrievedValue = value.toString();

		return retrievedValue;

	}

	public static void setupOrientationForActivity(Activity activity) {
		// Only applies when autorotate is supported. From API 9, a non-zero accelerometer-rotation
		// setting allows both landscape directions; otherwise, or on older APIs where
		// SENSOR_LANDSCAPE is not available, fixed landscape is used. If the setting is missing,
		// the orientation is left unchanged.
		if (SupportedFeaturesHelper.isAutorotateSupported()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				try {
					if (Settings.System.getInt(activity.getContentResolver(),
							Settings.System.ACCELEROMETER_ROTATION) != 0) {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					} else {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				} catch (SettingNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}

	private void setupLogoSplashes() {

		// The listener returns false, so touches on the logo layer are not consumed.
		mLogoLoading.setOnTouchListener(new View.OnTouchListener() {
			@TargetApi(Build.VERSION_CODES.FROYO)
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		localizePictures();

		StartLogos();
	}

	public void showAllLayoutElements() {
		// Makes all three layers visible. Their stacking order is left to the caller, as in
		// LoadGame.
		mLogoLoading.setVisibility(View.VISIBLE);
		mGameLayout.setVisibility(View.VISIBLE);
		mBlackBackground.setVisibility(View.VISIBLE);
	}

	public void showGameLayout() {
		Log.w("test", "showGameLayout");
		// Shows the game layout on top and removes the logo and loading-screen layers.
		mGameLayout.setVisibility(View.VISIBLE);
		mGameLayout.bringToFront();
		mBlackBackground.setVisibility(View.GONE);
		mLogoLoading.setVisibility(View.GONE);
	}

	public boolean isGameViewShown() {
		return mGameLayout.isShown();
	}

	public void showLogoLoading() {
		// Shows only the logo layer, used while the splash animation runs.
		mBlackBackground.setVisibility(View.GONE);
		mGameLayout.setVisibility(View.GONE);
		mLogoLoading.setVisibility(View.VISIBLE);
	}

	public void launchLoadingScreen() {

		// If StopLogos already asked for the game, or native init has finished, the loading screen
		// is skipped. Otherwise the black layer shows the loading image on top and the progress
		// bar uses getProgressBarVisibility.
		if (mStopAnim || mGameView.IsNativeInited()) {
			showGameLayout();
		} else {
			Log.w("Test", "launchLoadingScreen");
			mGameLayout.setVisibility(View.VISIBLE);
			mBlackBackground.setVisibility(View.VISIBLE);
			mBlackBackground.setBackgroundResource(mResLoadingScreen);
			mBlackBackground.bringToFront();

			mProgressBar.setVisibility(getProgressBarVisibility());
		}
	}

	public void SetProgressValue(double val) {
		// A value of 0.37 becomes 37. The update runs on the main thread and only while the
		// loading screen is visible.
		final int pos = (int) (val * 100);
		mHandler.post(new Runnable() {
			public void run() {
				if (mBlackBackground.isShown())
					mProgressBar.setProgress(pos);
			}
		});
	}

	/**
	 * Set by StopLogos when the loading screen is not yet showing, so the next launchLoadingScreen
	 * goes straight to the game layout.
	 */
	private boolean mStopAnim = false;

	public void StopLogos(final boolean hideLogo) {
		mHandler.post(new Runnable() {
			// If the loading screen is up, the game is shown now. Otherwise the request is stored
			// in mStopAnim for launchLoadingScreen.
			public void run() {
				if (mBlackBackground.isShown())
					showGameLayout();
				else
					mStopAnim = true;
			}
		});
	}

	protected int getProgressBarVisibility() {
		// Visibility that launchLoadingScreen applies to the loading progress bar.
		return View.VISIBLE;
	}

	public PackFilesManager GetPackFilesManager() {
		return AppData.GetPackFilesManager();
	}

	public String GetAppVersion() {
		// Returns an empty string if the package lookup fails. DownloadManagerProperties appends
		// this value.
		String versionName = "";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public String GetAppVersionCode() {
		String versionCode = "";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionCode = String.valueOf(pInfo.versionCode);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public String GetGivenBalanceGroupId() {

		return "";
	}

	public AssetsFileDescriptorData GetAssetsFileDescriptorData(String name) {
		// Holding the activity's monitor means concurrent callers reach the pack manager one at a
		// time.
		synchronized (this) {
			return AppData.GetPackFilesManager()
					.GetAssetsFileDescriptorData(name);
		}
	}

	public void SetStatisticsDetails(String details) {

	}

	public void ShowWDJAdvertisement() {

	}

	public void SetFlurryAPIKey(String flurryAPIKey, String details) {

	}

	public String GoogleUsername() {
		// Returns the name of the first account of type com.google, or an empty string when there
		// is none.
		Account[] accounts = AccountManager.get(this).getAccountsByType(
				"com.google");
		return (accounts.length > 0 ? accounts[0].name : "");
	}

	public String MarketURL() {
		// Unlike GetRateUrl, the package name is used as is, without lowercasing.
		return "market://details?id="
				+ getApplicationContext().getPackageName();
	}

	public String KontagentSenderId() {
		return new String();
	}

	public String CountryIsoCode() {
		// Uses the SIM country and falls back to the network country when it is empty. Returns an
		// empty string when the telephony service is unavailable.
		String simCountryIso = "";
		TelephonyManager teleMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (teleMgr != null) {
			simCountryIso = teleMgr.getSimCountryIso();
			if ((simCountryIso == null) ||  (simCountryIso.length() == 0))
				simCountryIso = teleMgr.getNetworkCountryIso();
		}
		return simCountryIso;
	}

	public boolean HasExpansionPatch() {
		// True for any non-empty value other than "0". For example, "3" gives true, while "0" or a
		// missing key gives false.
		String version = getValueFromAppMetadata("EXPANSION_VERSION_CODE_PATCH");
		return ((version != null) && (version.length() != 0) && !version
				.equals("0"));
	}

	public String MarketReferrer() {
		// Returns an empty string when referrer lookup is turned off.
		return SupportedFeaturesHelper.isGettingReferrerEnabled() ? ReferralReceiver
				.Referrer(getApplicationContext()) : "";
	}

	public String ActualLanguage() {
		return AppData.GetPackFilesManager().GetActualLanguage();
	}

	public boolean UseLocalDownloadableResources() {
		return false;
	}

	public boolean IsWifiConnected() {
		// Returns false when the connectivity service or Wi-Fi info is missing, and otherwise only
		// when Wi-Fi is available and fully CONNECTED.
		boolean result = true;

		ConnectivityManager conMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if (conMan != null) {
			NetworkInfo wifi = conMan
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// getNetworkInfo returns null on devices without Wi-Fi.
			result = wifi != null && wifi.isAvailable()
					&& (wifi.getDetailedState() == DetailedState.CONNECTED);
		} else
			result = false;

		return result;

	}

	public String[] DownloadManagerProperties() {

		// Returns null if either array resource is absent. Otherwise the result is the
		// downloadable properties, then the app version, then the texture compression name.
		int donwloadablesResourceId = getResources().getIdentifier(
				"downloadable_resources_properties", "array", getPackageName());
		int texturesResourceId = getResources().getIdentifier(
				"texture_compression_types", "array", getPackageName());

		if (donwloadablesResourceId == 0 || texturesResourceId == 0) {
			return null;
		}

		String[] raw = getResources().getStringArray(donwloadablesResourceId);

		ArrayList<String> properties = new ArrayList<String>(Arrays.asList(raw));

		properties.add(GetAppVersion());

		String[] textures = getResources()
				.getStringArray(texturesResourceId);

		String compression = "pvr";
		// The texture type is 1-based: type 2 selects textures[1]. If the type is larger than the
		// array length, the default "pvr" is kept.
		int compressionType = AppData.GetPackFilesManager().GetTexturesType();
		if (compressionType <= textures.length) {
			compression = textures[compressionType - 1];
		}
		properties.add(compression);

		return properties.toArray(new String[properties.size()]);

	}

	@SuppressLint("NewApi")
	public void CopyToClipboard(final String text) {
		// Runs on the UI thread; the clip has no label.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
			}
		});

	}

	public FacebookSC GetFacebookSC() {
		return m_facebook;
	}
	
	public String getNewOrderId() {
		// The counter is stored per package, starts from a default of 10000 and is incremented
		// before use, so the first call uses 10001. The id is the MAC without colons, then the
		// current milliseconds, then the counter. For example, "aa:bb", 123456 and 10001 give
		// "aabb12345610001".
		SharedPreferences share = getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
		int orderId = share.getInt("orderId", 10000);
		orderId++;
		SharedPreferences.Editor editor = share.edit();
		editor.putInt("orderId",orderId);
		editor.commit();
		
		Long timeMillis = System.currentTimeMillis();
		m_OrderID = getMACAddress()+ timeMillis + orderId;
		
		return m_OrderID;
	}

    public String getCurOrderId(){
		// Builds an id only when none exists yet, using the stored counter without incrementing
		// it. Later calls return the same id until getNewOrderId replaces it.
		if(m_OrderID.equals("")){
			SharedPreferences share = getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
			int orderId = share.getInt("orderId", 10000);
			Long timeMillis = System.currentTimeMillis();
			m_OrderID = getMACAddress()+ timeMillis + orderId;
		}
		
		return m_OrderID;
	}
	
	public String getMACAddress(){
		// The colons are removed from the MAC address reported by the Wi-Fi connection info.
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);  
        WifiInfo info = wifi.getConnectionInfo();  
        String mac = info.getMacAddress();
        return  "".equals(mac)||mac==null?"":mac.replace(":","");
	}

}
