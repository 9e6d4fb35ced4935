/*
 * Stand-in for JPush's internal CellInfoProvider (the push service is not rebuilt): the cell
 * towers the device sees, for WifiLocator.
 */
package cn.jpush.android.location;

import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CellInfoProvider {

	private final TelephonyManager telephonyManager;
	private JSONArray cells = new JSONArray();
	private boolean updated = false;

	CellInfoProvider(Context context) {
		telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** Reads the cells now; isUpdated tells whether they differ from the last reading. */
	JSONArray collectCells() {
		JSONArray list = new JSONArray();
		try {
			List<CellInfo> infos = telephonyManager == null ? null : telephonyManager.getAllCellInfo();
			if (infos != null) {
				for (CellInfo info : infos) {
					JSONObject cell = new JSONObject();
					cell.put("registered", info.isRegistered());
					cell.put("identity", String.valueOf(info.getCellIdentity()));
					list.put(cell);
				}
			}
		} catch (SecurityException e) {
			// without the permission the list stays empty
		} catch (JSONException e) {
			// values are plain strings and booleans
		}
		updated = !list.toString().equals(cells.toString());
		cells = list;
		return list;
	}

	JSONArray getUpdatedCells() {
		return cells;
	}

	boolean isUpdated() {
		return updated;
	}
}
