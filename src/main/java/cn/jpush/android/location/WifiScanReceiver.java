/*
 * Reacts to Wi-Fi broadcasts on behalf of a WifiLocator, reading and writing its fields directly.
 * Unless the owner is cell-only with all permissions held, a broadcast reporting Wi-Fi enabled
 * starts a scan, polls up to 10 seconds for results, then stores the Wi-Fi list, unregisters and
 * notifies non-cell-only owners. Otherwise, in phase 2, a matching action reschedules handler
 * message 5, and an enabling-state broadcast after locate turned Wi-Fi on marks the scan done.
 */
package cn.jpush.android.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import cn.jpush.android.util.Logger;

import java.util.List;

final class WifiScanReceiver extends BroadcastReceiver {
	final WifiLocator owner;
	/**
	 * Entry 1 is read as the int extra holding the Wi-Fi state; entries 0 and 2 are compared with
	 * the intent action.
	 */
	private static final String[] encodedStrings = decodeStrings(new String[] { "", "", "" });

	private WifiScanReceiver(final WifiLocator owner) {
		this.owner = owner;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action;
		String action2;

		if (!owner.cellOnly || !WifiLocator.hasRequiredPermissions(owner.context)) {
			// A missing extra yields 4, WIFI_STATE_UNKNOWN, so such broadcasts are ignored.
			if (intent.getIntExtra(encodedStrings[1], 4) == WifiManager.WIFI_STATE_ENABLED) {
				boolean started = owner.wifiManager.getWifiManager().startScan();
				long startTime = System.currentTimeMillis();
				List<ScanResult> results;
				boolean found = false;
				try {
					// Wait up to 10 seconds for scan results
					do {
						// The loop polls getScanResults without sleeping and returns early if the
						// scan did not start.
						if (!started)
							return;
						if (intent.getIntExtra(encodedStrings[1], 4) != WifiManager.WIFI_STATE_ENABLED)
							return;
						results = owner.wifiManager.getWifiManager().getScanResults();
						if (results != null && results.size() != 0) {
							found = true;
							break;
						}
					} while (System.currentTimeMillis() - startTime <= 10000L);
					// When 10 seconds pass with no results, the same finishing steps run, so the
					// owner is still notified with whatever list wifiManager returns.
					if (!found) {
						owner.wifiList = owner.wifiManager.getWifiList();
						owner.context.unregisterReceiver(owner.scanReceiver);
						if (!owner.cellOnly)
							owner.onScanComplete();
						return;
					}
				} catch (Exception ex) {
					// After an exception the receiver stays registered and no completion call is
					// made.
					Logger.error();
					return;
				}
				owner.wifiList = owner.wifiManager.getWifiList();
				owner.context.unregisterReceiver(owner.scanReceiver);
				if (!owner.cellOnly)
					owner.onScanComplete();
			}
		} else {
			if (owner.phase == 2) {
				String action3 = intent.getAction();
				action = encodedStrings[2];
				boolean matches = action.equals(action3);

				if (matches) {
					// Pending message 5 is replaced: 5000 ms since lastScanTime gives a 4-second
					// delay, while 3000 ms sends it at once.
					owner.handler.removeMessages(5);
					long interval = System.currentTimeMillis() - owner.lastScanTime;
					if (interval > 4000L)
						owner.handler.sendEmptyMessageDelayed(5, 4000L);
					else
						owner.handler.sendEmptyMessage(5);
				} else if (owner.wifiScanStarted == true) {
					action2 = intent.getAction();
					if (encodedStrings[0] .equals(action2)) {
						// WIFI_STATE_ENABLING sets scanDone and clears scanning.
						matches = intent.getIntExtra(
								encodedStrings[1], 4) == WifiManager.WIFI_STATE_ENABLING;
						if (matches) {
							owner.scanDone = true;
							owner.scanning = false;
							Logger.debug();
							return;
						}
					} 
				}
			}
		}
	}

	WifiScanReceiver(final WifiLocator owner, final byte b) {
		this(owner);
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
					key = 93;
					break;
				case 1:
					key = 77;
					break;
				case 2:
					key = 29;
					break;
				case 3:
					key = 101;
					break;
				default:
					key = 22;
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
