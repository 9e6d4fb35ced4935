package com.wellaza.BarcodeXpress.BXAPI;

import android.app.Application;

/**
 * This class is responsible for holding the OEM and SDK keys.
 * <p>
 * The following parameters must be properly captured in order to use the JNI function JNISetLicense:
 * <ul>
 * <li>OEM</li>
 * <li>Application</li>
 * <li>Key 1</li>
 * <li>Key 2</li>
 * <li>Key 3</li>
 * <li>Key 4</li>
 * </ul>
 */
public class BXLicense {
	
	private String m_OEMLicenseKey = null;
	private long m_Key1 = 0;
	private long m_Key2 = 0;
	private long m_Key3 = 0;
	private long m_Key4 = 0;
	private Application m_Application = null;
	
	/**
	 * This constructor captures the BarcodeXpress SDK key values.
	 * 
	 * @param oem
	 * 			String OEM key
	 * @param app
	 * 			Android Application class
	 * @param f
	 * 			Long Key f
	 * @param s
	 * 			Long Key s
	 * @param t
	 * 			Long Key t
	 * @param fo
	 * 			Long Key fo
	 */
	public BXLicense(String oem, Application app, long f, long s, long t, long fo)
	{
		m_OEMLicenseKey = oem;
		m_Application = app;
		m_Key1 = f;
		m_Key2 = s;
		m_Key3 = t;
		m_Key4 = fo;
	}
	
	public Application getApplication()
	{
		return m_Application;
	}
	
	public String getOEMKey()
	{
		return m_OEMLicenseKey;
	}
	
	public long[] getSolutionKey()
	{
		long[] returnVals = new long[] {m_Key1, m_Key2, m_Key3, m_Key4};
		return returnVals;
	}
}
