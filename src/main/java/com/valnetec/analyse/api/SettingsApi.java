package com.valnetec.analyse.api;

/**
 * Settings read by database name and key, with a default for absent or unusable values.
 */
public interface SettingsApi
{
  void fetchSettings();

  String getString(String paramString1, String paramString2, String paramString3);

  int getInt(String paramString1, String paramString2, int paramInt);

  boolean getBoolean(String paramString1, String paramString2, boolean paramBoolean);
}
