package com.fenbenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenbenex.barcode.EnterBarActivity;
import com.fenbenex.barcode.NoBarActivity;
import com.fenbenex.barcode.NotWineActivity;
import com.fenbenex.bean.SubjectItem;
import com.fenbenex.camera.CustomCameraActivity;
import com.fenbenex.main.TabChoiceWineActivity;
import com.wellaza.BarcodeXpress.BXCamera.BXCameraActivity;

import org.junit.Test;

/**
 * J25: the scan button opens the scanning screen, whose engine has no licence here (it says so);
 * the barcode typed in by hand finds the wine and opens its page, or offers to photograph an
 * unknown one.
 */
public class J25ScanBarcodeTest extends WineTestBase {

	@Test
	public void scanScreenRefusesWithoutLicenceAndTypedBarcodeOpensTheWine() throws Exception {
		TabChoiceWineActivity tab = choiceTab();
		tab.findViewById(R.id.btn_scan_wine).performClick();
		Intent toScan = nextStarted(tab);
		assertEquals(BXCameraActivity.class.getName(), toScan.getComponent().getClassName());

		BXCameraActivity scan = start(BXCameraActivity.class, toScan);
		assertEquals(View.VISIBLE, scan.findViewById(R.id.invalid_license).getVisibility());
		assertEquals(context().getString(R.string.bx_invalid_license),
				((TextView) scan.findViewById(R.id.tv_scan_status)).getText().toString());
		scan.findViewById(R.id.btn_enter_bar).performClick();
		assertEquals(EnterBarActivity.class.getName(), nextStarted(scan).getComponent().getClassName());

		EnterBarActivity enter = enterBarcode("3760015170016");
		Intent page = waitStarted(enter);
		assertEquals(SubjectDetailsActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getBooleanExtra("from_barcode", false));
		assertEquals(1001, ((SubjectItem) page.getSerializableExtra("base_item")).getItem_id());
		assertTrue(enter.isFinishing());
	}

	@Test
	public void sendTakesTwelveOrThirteenDigitsAndAnUnknownOneLeadsToThePhotos() throws Exception {
		EnterBarActivity enter = start(EnterBarActivity.class, null);
		EditText code = (EditText) enter.findViewById(R.id.et_barcode);
		View send = enter.findViewById(R.id.btn_send);
		code.setText("12345678901");
		assertFalse(send.isClickable());
		code.setText("12345678901234");
		assertFalse(send.isClickable());
		code.setText("123456789012");
		assertTrue(send.isClickable());

		enter = enterBarcode("6900000000001");
		Intent noBar = waitStarted(enter);
		assertEquals(NoBarActivity.class.getName(), noBar.getComponent().getClassName());
		assertEquals("6900000000001", noBar.getStringExtra("barcode"));
		assertFalse(enter.isFinishing());

		NoBarActivity photos = start(NoBarActivity.class, noBar);
		photos.findViewById(R.id.btn_next_act).performClick();
		Intent camera = nextStarted(photos);
		assertEquals(CustomCameraActivity.class.getName(), camera.getComponent().getClassName());
		assertEquals("6900000000001", camera.getStringExtra("barCode"));
		assertNotNull(camera.getStringExtra("serviceId"));
		assertEquals(noBar.getStringExtra("service_id"), camera.getStringExtra("serviceId"));
		final EnterBarActivity entry = enter;
		waitFor(() -> entry.isFinishing());

		// a product known not to be wine opens the not-wine page with its description
		Intent notWine = waitStarted(enterBarcode("6901234567892"));
		assertEquals(NotWineActivity.class.getName(), notWine.getComponent().getClassName());
		assertTrue(texts(start(NotWineActivity.class, notWine).getWindow().getDecorView()).contains("不是葡萄酒"));
	}
}
