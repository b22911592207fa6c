package com.valnetec.analyse.api;

/**
 * Settings read by database name and key, with a default for absent or unusable values.
 */
public interface SettingsApi
{
  void fetchSettings();

  String getString(String databaseName, String key, String defaultValue);

  int getInt(String databaseName, String key, int defaultValue);

  boolean getBoolean(String databaseName, String key, boolean defaultValue);
}
