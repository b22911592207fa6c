/*
 * Holds one lazily created set of app settings that init fills from the manifest meta-data of an
 * ApplicationInfo; until init succeeds, the getters return the field defaults.
 */
package com.lorbevik.operators.constants;

import android.content.pm.ApplicationInfo;
import android.util.Log;

public class ConfigParams {

	private static ConfigParams instance = null;

	private String m_strAppId = "";
	private String m_strChannelId = "";
	private String m_strFlurryKey = "";
	private String m_strOpType = "EDITON_DEFAULT";

	private String m_strAppKey = "";
	private String m_strAppScrect = "";
	private Boolean m_bMubaoCMGC = false;
	private Boolean m_bHasThreePay = true;
	private final String m_GameName = "蒙特祖玛闪电战";

	private ConfigParams() {

	}

	public static ConfigParams getInstance() {
		if (instance == null) {
			instance = new ConfigParams();
		}
		return instance;
	}

	public void init(ApplicationInfo ai) {

		try {
			// Each value drops its first three characters, e.g. "ID_abc" becomes "abc".
			m_strAppId = ai.metaData.getString("APP_ID").substring(3);
			m_strAppKey = ai.metaData.getString("APP_KEY").substring(3);
			m_strAppScrect = ai.metaData.getString("APP_SCRET").substring(3);
			m_strChannelId = ai.metaData.getString("CHANNEL_ID").substring(3);
			m_strFlurryKey = ai.metaData.getString("FLURRY_KEY").substring(3);
			m_strOpType = ai.metaData.getString("OP_TYPE").substring(3);
			// A flag is false only for exactly "ID_false"; any other string makes it true.
			m_bMubaoCMGC = ai.metaData.getString("DEFAULT_MUBAO").equals(
					"ID_false") ? false : true;
			m_bHasThreePay = ai.metaData.getString("ThreePay").equals(
					"ID_false") ? false : true;

		} catch (Exception e) {
			// Any failure, such as a missing key returning null, skips every later assignment:
			// fields read before it keep their new values, and the rest keep their defaults.
			Log.i("ConfigParams", e.toString());
		}

	}

	public String getAppId() {
		return m_strAppId;
	}

	public String getChannelId() {
		return m_strChannelId;
	}

	public String getFlurryKey() {
		return m_strFlurryKey;
	}

	public String getOpType() {
		return m_strOpType;
	}

	public String getrAppKey() {
		return m_strAppKey;
	}

	public String getAppScrect() {
		return m_strAppScrect;
	}

	public String getGameName() {
		return m_GameName;
	}

	public Boolean getMubaoCMGC() {
		return m_bMubaoCMGC;
	}

	public Boolean HasThreePay() {
		return m_bHasThreePay;
	}
}
