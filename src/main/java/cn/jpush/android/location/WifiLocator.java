/*
 * Gathers cell, Wi-Fi and cached location data for one location run and hands completion to a
 * subclass through onScanComplete. startLocation runs once per cycle, guarded by the shared
 * PushService.locationStarted flag: it collects cells, reads the Wi-Fi list when Wi-Fi is already
 * on, checks the location cache and then calls onScanComplete unless completion is deferred.
 * locate drives a phased scan through handler messages, and WifiScanReceiver reads and writes
 * these package-visible fields directly. stopLocation clears the flag, stops cache updates and
 * restores the Wi-Fi state recorded in wifiWasEnabled.
 */
package cn.jpush.android.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.telephony.CellLocation;
import android.widget.Toast;

import cn.jpush.android.service.PushService;
import cn.jpush.android.util.Logger;
import cn.jpush.android.util.PermissionUtil;

import java.util.Date;

import org.json.JSONArray;

public abstract class WifiLocator {
	Context context;
	CellInfoProvider cellManager;
	WifiInfoProvider wifiManager;
	private LocationCache locationCache;
	public String appKey;
	/**
	 * Entries 0 to 3 are passed as permission names, 4 and 5 as broadcast actions for
	 * scanReceiver, and 6 as the default app key.
	 */
	private final static String[] encodedStrings = decodeStrings(new String[] {
			"",
			"",
			"",
			"",
			"",
			"",
			"" });
	/**
	 * When true, startLocation defers onScanComplete, and WifiScanReceiver takes its phase-driven
	 * branch if all four permissions are held.
	 */
	boolean cellOnly;
	private int failCount;
	private JSONArray cellList;
	JSONArray wifiList;
	/**
	 * locate acts only at phase 1 and moves it to 2, the receiver reacts only at 2, and
	 * stopLocation resets any positive phase to 0.
	 */
	int phase;
	boolean scanning;
	protected boolean scanDone;
	int[] levels;
	LocationHandler handler;
	private boolean wifiWasEnabled;
	boolean wifiScanStarted;
	/**
	 * Set when locate tries to enable Wi-Fi; the receiver compares it with the current time to
	 * pick the delay of message 5.
	 */
	long lastScanTime;
	private boolean useWifi = false;
	private boolean receiverRegistered = false;
	private final Date createdAt = new Date();
	private String cellInfo;
	int scanState;
	public static int scanTimeout = 15000;
	/**
	 * When false, locate never enables Wi-Fi itself and falls back to message 5 after 8 seconds.
	 */
	public static boolean wifiToggleAllowed = true;
	/**
	 * The byte argument only selects the package-visible WifiScanReceiver constructor; its value
	 * is not read.
	 */
	final BroadcastReceiver scanReceiver = new WifiScanReceiver(this, (byte ) 0);
	static boolean debugMode = false;

	/**
	 * All four table permissions must be granted; stopLocation and the receiver use this as a
	 * gate.
	 */
	public static boolean hasRequiredPermissions(final Context context) {
		return PermissionUtil.hasPermission(context, encodedStrings[2])
				&& PermissionUtil.hasPermission(context, encodedStrings[3])
				&& PermissionUtil.hasPermission(context, encodedStrings[1])
				&& PermissionUtil.hasPermission(context, encodedStrings[0]);
	}

	/**
	 * A null or empty key falls back to table entry 6.
	 */
	private WifiLocator(final Context context, final String appKey) {
		this(context);
		if (appKey != null && !"".equals(appKey))
			this.appKey = appKey;
		else
			this.appKey = encodedStrings[6] ;
	}

	private WifiLocator(final Context context) {
		this.cellOnly = false;
		this.useWifi = false;
		this.receiverRegistered = false;
		this.scanState = 0;
		// Keeps the application context so the locator holds no reference to a shorter-lived
		// component.
		this.context = context.getApplicationContext();
		this.cellManager = new CellInfoProvider(context);
		this.wifiManager = new WifiInfoProvider(context);
		this.locationCache = new LocationCache(context);
	}

	private WifiLocator(Context context, String appKey, boolean cellOnly) {
		this(context, appKey);
		this.cellOnly = cellOnly;
	}
	/**
	 * The constructor chain runs the context constructor first, then sets appKey, cellOnly and
	 * useWifi in that order.
	 */
	public WifiLocator(Context context, String appKey, boolean cellOnly,
			boolean useWifi) {
		this(context, appKey, cellOnly);
		this.useWifi = useWifi;
	}

	// Shows the message as a toast when debug mode is on.
	void showDebugToast(Object message) {
		if (debugMode) {
			message.toString();
			Logger.debug();
			String text = String.valueOf(message);
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}

	public abstract void onScanComplete();

	/**
	 * A missing cached location becomes an empty string, so callers never get null.
	 */
	public final String getLocationCode() {
		final String locationCode = this.locationCache.getLocation();
		return (locationCode == null) ? "" : locationCode;
	}

	public final void setCellList(final JSONArray cellList) {
		this.cellList = cellList;
	}

	/**
	 * Returns null without the cell permission; otherwise fresh cells from cellManager take
	 * priority over the list stored by setCellList or startLocation.
	 */
	public final JSONArray getCellList() {
		if (!PermissionUtil.hasPermission(this.context, encodedStrings[2]))
			return null;
		if (this.cellManager.isUpdated())
			return this.cellManager.getUpdatedCells();
		return cellList;
	}

	public final void setWifiList(final JSONArray wifiList) {
		this.wifiList = wifiList;
	}

	public final JSONArray getWifiList() {
		if (this.wifiList != null)
			return this.wifiList;
		return null;
	}

	/**
	 * Moving to phase 2 before anything else makes a repeated call a no-op until the phase is
	 * reset to 1 elsewhere.
	 */
	public final void locate() {
		if (phase == 1) {
			CellLocation.requestLocationUpdate();
			phase = 2;
			this.handler.sendEmptyMessage(1);
			// With Wi-Fi on, a scan starts at once; with it off and useWifi false, message 5 is
			// posted with no delay.
			if (wifiManager.getWifiManager().isWifiEnabled()) {
				wifiManager.getWifiManager().startScan();
				wifiScanStarted = false;
			} else if (!useWifi) {
				this.handler.sendEmptyMessageDelayed(5, 0L);
			} else {
				lastScanTime = System.currentTimeMillis();
				if (wifiToggleAllowed && wifiManager.getWifiManager().setWifiEnabled(true)) {
					wifiScanStarted = true;
				} else {
					// If toggling is not allowed or the enable call fails, message 5 still arrives
					// after 8 seconds so the flow does not stall.
					this.handler.sendEmptyMessageDelayed(5, 8000L);
				}
			}
		}
	}

	public final void startLocation() {
		// The shared PushService flag makes repeated calls no-ops until stopLocation clears it.
		if (!PushService.locationStarted) {
			PushService.locationStarted = true;
			// Both flags are reset here, so values given to the constructor do not affect this
			// run.
			useWifi = false;
			cellOnly = false;
			if (PermissionUtil.hasPermission(context, encodedStrings[2])) {
				cellList = cellManager.collectCells();
			} else {
				Logger.warn();
				cellList = null;
			}
			if (!PermissionUtil.hasPermission(context, encodedStrings[3])) {
				Logger.warn();
				wifiList = null;
			} else {
				// Remembers whether Wi-Fi was on before this run so stopLocation only turns off
				// Wi-Fi it did not find enabled.
				wifiWasEnabled = wifiManager.isWifiEnabled();
				if (!wifiManager.isWifiEnabled()) {
					if (!useWifi) {
						wifiList = null;
					} else if (!PermissionUtil.hasPermission(context, encodedStrings[1])) {
						Logger.warn();
						wifiList = null;
					} else if (!cellOnly) {
						context.registerReceiver(scanReceiver,
								new IntentFilter(encodedStrings[4]));
						context.registerReceiver(scanReceiver, new IntentFilter(
								encodedStrings[5]));
						wifiManager.getWifiManager().setWifiEnabled(true);
						receiverRegistered = true;
					}
				} else {
					wifiList = wifiManager.getWifiList();
				}
			}
			if (!PermissionUtil.hasPermission(context, encodedStrings[0])) {
				Logger.warn();
				cellInfo = "";
			} else {

				// Without an enabled provider cellInfo becomes empty; with one, a cached value
				// updated 20000 ms ago is reused and resets failCount, while one from 45000 ms ago
				// leaves cellInfo unchanged.
				if (locationCache.isProviderEnabled()) {
					locationCache.requestUpdates();
					// Only a location updated within the last 30 seconds is reused
					if (("" != locationCache.getLocation()) && (locationCache.getLocation() != null)
							&& (System.currentTimeMillis() - locationCache.getUpdateTime()) < 30000L) {
						failCount = 0;
						cellInfo = locationCache.getLocation();
					}
				} else {
					cellInfo = "";
				}

			}
			// Completion is deferred while a receiver registration is pending or the run is
			// cell-only.
			if (receiverRegistered || cellOnly) {
			} else {
				onScanComplete();
			}
		}

	}

	public final void stopLocation() {
		// Clearing the shared flag first lets a later startLocation run again.
		PushService.locationStarted = false;
		if (PermissionUtil.hasPermission(context, encodedStrings[0])) {
			if (locationCache.isProviderEnabled())
				locationCache.removeUpdates();
		}
		if (!wifiWasEnabled) {
			if (PermissionUtil.hasPermission(context, encodedStrings[1])) {
				wifiManager.getWifiManager().setWifiEnabled(false);
			}
		}
		// Receiver teardown happens only after locate has advanced the phase and all four
		// permissions are held; the handler is dropped and the phase returns to 0.
		if ((phase > 0) && hasRequiredPermissions(context)) {
			context.unregisterReceiver(this.scanReceiver);
			handler = null;
			phase = 0;
			if (!wifiWasEnabled) {
				scanDone = false;
				wifiManager.getWifiManager().setWifiEnabled(false);
			}
		}
	}

	// XOR-decodes the string table in place with a five-value repeating key.
	private static String[] decodeStrings(String[] values) {
		for (int index = 0; index < values.length; index++) {
			char[] chars = values[index].toCharArray();
			int position = 0;
			do {
				int key;
				switch (position % 5) {
				case 0:
					key = 100;
					break;
				case 1:
					key = 101;
					break;
				case 2:
					key = 5;
					break;
				case 3:
					key = 126;
					break;
				default:
					key = 95;
					break;
				}
				chars[position] = (char) (key ^ chars[position]);
				position++;
			} while (position < chars.length);
			values[index] = new String(chars).intern();
		}
		return values;
	}

}
