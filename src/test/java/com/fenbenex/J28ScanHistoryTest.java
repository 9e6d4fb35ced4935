package com.fenbenex;

import static com.fenbenex.Accounts.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbenex.barcode.ScanResultActivity;
import com.fenbenex.barcode.TabScannedActivity;
import com.fenbenex.bean.BarcodeInfo;
import com.fenbenex.bean.User;
import com.fenbenex.myinfo.UserInfoActivity;

import org.junit.Test;

/**
 * J28: my scan history: the barcodes I scanned, each opening the wine's page or, for one not yet
 * known, the photo step; whether others may see them, while my own page still lists them.
 */
public class J28ScanHistoryTest extends WineTestBase {

	/** Scans a barcode by hand as J25 does and waits for the screen it leads to. */
	private static void scan(String barcode) throws Exception {
		waitStarted(enterBarcode(barcode));
	}

	private static ListView list(TabScannedActivity scans) {
		return (ListView) scans.findViewById(R.id.lv_handled);
	}

	/** The head of the list (counts, login row, privacy switch). */
	private static View head(TabScannedActivity scans) {
		ListView list = list(scans);
		return list.getAdapter().getView(0, null, list);
	}

	@Test
	public void myScansOpenTheWinePageOrThePhotoStep() throws Exception {
		logIn("扫码达人");
		scan("3760015170016");
		scan("6900000000002");

		TabScannedActivity scans = start(TabScannedActivity.class, null);
		final ListView list = list(scans);
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("1", ((TextView) head(scans).findViewById(R.id.tv_pass_nums)).getText().toString());
		assertTrue(server.overTls("getScanBarcodeList"));
		assertEquals("1", ((TextView) head(scans).findViewById(R.id.tv_in_process_nums)).getText().toString());
		assertEquals(View.GONE, head(scans).findViewById(R.id.ll_login).getVisibility());
		String rows = rows(list);
		assertTrue(rows, rows.contains("6900000000002\n暂未收录该条码，拍下酒标帮我们识别\n3760015170016\n波尔多梅洛赤霞珠干红葡萄酒\n"));

		list.performItemClick(null, 2, 0);
		Intent page = nextStarted(scans);
		assertEquals(SubjectDetailsActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getBooleanExtra("from_scan_list", false));
		final SubjectDetailsActivity wine = start(SubjectDetailsActivity.class, page);
		waitFor(() -> "波尔多梅洛赤霞珠干红葡萄酒".equals(
				((TextView) wine.findViewById(R.id.tv_item_name)).getText().toString()));

		list.performItemClick(null, 1, 0);
		Intent unknown = nextStarted(scans);
		assertEquals(ScanResultActivity.class.getName(), unknown.getComponent().getClassName());
		assertEquals("6900000000002", ((BarcodeInfo) unknown.getSerializableExtra("barcode_info")).getBarcode());
	}

	@Test
	public void loggedOutIsAskedToLogInAndHiddenScansAreNotShownToOthers() throws Exception {
		TabScannedActivity out = start(TabScannedActivity.class, null);
		assertEquals(View.VISIBLE, head(out).findViewById(R.id.ll_login).getVisibility());
		out.findViewById(R.id.btn_cloud_save).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(out).getComponent().getClassName());

		int me = logIn("隐私控");
		scan("3760015170016");
		assertEquals(1, call("getScanBarcodeList", "uid", me).path("scanBarcodeList").size());
		TabScannedActivity scans = start(TabScannedActivity.class, null);
		final TextView privacy = (TextView) head(scans).findViewById(R.id.tv_private_barcode);
		final String open = context().getString(R.string.open_barcode_record);
		waitFor(() -> open.equals(privacy.getText().toString()));
		privacy.performClick();
		final String hidden = context().getString(R.string.close_barcode_record);
		waitFor(() -> hidden.equals(privacy.getText().toString()));
		assertEquals(0, call("getScanBarcodeList", "uid", me).path("scanBarcodeList").size());

		// my own page still lists them to me
		User self = new User();
		self.setUser_id(me);
		UserInfoActivity page = start(UserInfoActivity.class, new Intent().putExtra("other", self));
		page.findViewById(R.id.tv_main_tab_scan).performClick();
		final ListView mine = (ListView) page.findViewById(R.id.x_list);
		waitFor(() -> rows(mine).contains("波尔多梅洛赤霞珠干红葡萄酒"));
	}
}
