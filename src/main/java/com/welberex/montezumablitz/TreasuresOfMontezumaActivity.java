/*
 * Game activity that loads the native libraries when the class loads and answers the base
 * activity's platform queries from configuration, app metadata and resource values. Purchases,
 * restores, redeem codes and more-games requests go to the in-app-purchase wrapper. The statistics
 * session starts only after SetStatisticsDetails stores the details and triggers it on the UI
 * thread, and the statistics user id is null until then. Exit takes one of two paths depending on
 * the configured operator type.
 */
package com.welberex.montezumablitz;

import android.os.Bundle;

import com.welberex.MainActivity;
import com.welberex.ResValuesManager;
import com.lorbevik.operators.client.IAPWrapper;
import com.lorbevik.operators.constants.ConfigParams;

public class TreasuresOfMontezumaActivity extends MainActivity {
	static {
		// The static block runs once when the class is loaded, before any instance exists, so
		// these libraries are loaded before onCreate runs.
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("amagic");
		System.loadLibrary("openal");
		System.loadLibrary("webp");
		System.loadLibrary("iTreasuresOfMontezuma3");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IAPWrapper.getInstance().init();
	}

	@Override
	public String getAppId() {
		return ConfigParams.getInstance().getAppId();
	}

	@Override
	protected String getFlurryAPIKey() {
		return ConfigParams.getInstance().getFlurryKey();
	}

	@Override
	public String getFlurryChanneId() {
		return ConfigParams.getInstance().getChannelId();
	}

	@Override
	protected String getFlurryUserId() {
		// Null until SetStatisticsDetails runs; after that it is the unique id and the details
		// joined by "; ", so id X with details D gives "X; D".
		return (m_details == null ? null : GetUniqueId()+"; "+m_details);
	}


	@Override
	protected String getBillingTypeString() {
		return "";
	}

	@Override
	public boolean IsSupportedGles2() {
		return true;
	}


	@Override
	public String GetGivenBalanceGroupId() {
		String strBalanceGroupId = getValueFromAppMetadata("BALANCE_GROUP_ID");
		if (strBalanceGroupId == null)
			strBalanceGroupId = "";
		return strBalanceGroupId;
	}

	// Pays
	@Override
	public boolean RequestPurchase(String strPurchaseId) {
		IAPWrapper.getInstance().purchaseProduct(strPurchaseId);
		return true;
	}

	@Override
	public boolean RestorePurchase() {
		IAPWrapper.getInstance().restoreIAPData();
		return true;
	}

	@Override
	public void redeemWithCode() {
		IAPWrapper.getInstance().RedeeWithCode();
	}

	@Override
	public void exitGame() {
		// Only the operator type "EDITON_CMGC" hands exit to the wrapper; every other type shows
		// the quit message, posted through mHandler.
		if (ConfigParams.getInstance().getOpType().equals("EDITON_CMGC")) {
			IAPWrapper.instance.exitGame();
		} else {
			mHandler.post(new Runnable() {
	
				@Override
				public void run() {
					showMessageAndQuit();
				}
			});
		}
	}

	@Override
	public void getMoreGame() {
		IAPWrapper.getInstance().getMoreGame();
	}

	@Override
	public boolean isSound() {
		return IAPWrapper.getInstance().isSound();
	}

	@Override
	public String getType() {
		return ConfigParams.getInstance().getOpType();
	}


	@Override
	public String GetRemoteUpdatableResourcesFolder()	{
		return ResValuesManager.getRemoteUpdatableResourcesFolder(this);
	}

	@Override
	public String GetWelberexServicesPath()	{
		return ResValuesManager.getWelberexServicesPath(this);
	}

	@Override
	public String GetWelberexServicesProtocolVersion()	{
		return ResValuesManager.getWelberexServicesProtocolVersion(this);
	}

	private String GetUniqueIdNoPrefix() {
		return  (new StringBuilder(String.valueOf(getIMEI())))
				.append(getUDID()).toString();
	}

	@Override
	public String GetProfileStorePath() {
		String uniqueId = GetUniqueIdNoPrefix();
		String basePath = ResValuesManager.getProfileStorePath(this);
		// Builds basePath + "/" + ids + ".xml", so base "p" and ids "12ab" give "p/12ab.xml";
		// String.valueOf turns a null base into the text "null".
		return (new StringBuilder(String.valueOf(basePath))).append("/")
				.append(uniqueId).append(".xml")
				.toString();
	}


	@Override
	public boolean UseLocalDownloadableResources() {

        String useLocal = ResValuesManager.useLocalDownloadableResources(this);
        // Only the exact value "yes" enables local resources; null or any other text returns
        // false.
        return useLocal == null ? false : useLocal.equals("yes");
	};

	@Override
	public void SetStatisticsDetails(String details) {
		m_details = details;

		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				StartStatisticsSesion();
			}
		});
	}

    private String m_details = null;
}
