/*
 * Plain data holder with one getter and one setter per field and no checks, so each value stays
 * exactly as set; before a setter runs, strings are null, vc is 0 and success is false.
 */
package com.cyledor.util;

/**
 * 
 * 更新服务器返回的版本信息
 * 
 */
public class Version
{
	private boolean success;
	private String md5;
	private String url;
	private int vc;
	/**
	 * Kept as a String rather than a boolean, so callers must compare its text instead of testing
	 * it directly.
	 */
	private String isNecessary;
	private String updateintro;
	/**
	 * errorCode and errorInfo are independent strings; nothing here ties them to success being
	 * false.
	 */
	private String errorCode;
	private String errorInfo;

	public boolean isSuccess()
	{
		return success;
	}

	public void setSuccess( boolean success )
	{
		this.success = success;
	}

	public String getMd5()
	{
		return md5;
	}

	public void setMd5( String md5 )
	{
		this.md5 = md5;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl( String url )
	{
		this.url = url;
	}

	public int getVc()
	{
		return vc;
	}

	public void setVc( int vc )
	{
		this.vc = vc;
	}

	public String getIsNecessary()
	{
		return isNecessary;
	}

	public void setIsNecessary( String isNecessary )
	{
		this.isNecessary = isNecessary;
	}

	public String getUpdateintro()
	{
		return updateintro;
	}

	public void setUpdateintro( String updateintro )
	{
		this.updateintro = updateintro;
	}

	public String getErrorCode()
	{
		return errorCode;
	}

	public void setErrorCode( String errorCode )
	{
		this.errorCode = errorCode;
	}

	public String getErrorInfo()
	{
		return errorInfo;
	}

	public void setErrorInfo( String errorInfo )
	{
		this.errorInfo = errorInfo;
	}
}
