package com.fenbenex;

import static com.fenbenex.Accounts.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenbenex.barcode.NoBarActivity;
import com.fenbenex.camera.CustomCameraActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * J27: a barcode the server does not know leads to photographing the wine's front and back
 * labels, which are uploaded for the barcode; then the voice-note screen opens, where a note
 * recorded while its button is held down is uploaded for the same scan record.
 */
@Config(shadows = J27LabelPhotoTest.LabelCamera.class)
public class J27LabelPhotoTest extends WineTestBase {

	/** The phone's camera: a picture it takes is a small JPEG of the label in front of it. */
	@Implements(Camera.class)
	public static class LabelCamera extends ShadowCamera {
		@RealObject
		private Camera mCamera;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
			Bitmap label = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			label.compress(Bitmap.CompressFormat.JPEG, 90, out);
			jpeg.onPictureTaken(out.toByteArray(), mCamera);
		}
	}

	/** The back camera and its low-quality profile, as the phone reports them. */
	@Before
	public void backCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, info);
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW,
				ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_LOW, 1, 2, 192000, 15,
						176, 144, 1, 12200, 8000, 1));
	}

	private static void shoot(CustomCameraActivity camera) throws Exception {
		// photos are named by the second they are taken in
		Thread.sleep(1100);
		camera.findViewById(R.id.btn_capture_camera).performClick();
		camera.findViewById(R.id.btn_capture_use).performClick();
	}

	/** Scans an unknown barcode by hand and goes on from the no-barcode screen to the camera. */
	private static CustomCameraActivity camera(String barcode, Intent[] noBarSeen) throws Exception {
		Intent toNoBar = waitStarted(enterBarcode(barcode));
		noBarSeen[0] = toNoBar;
		NoBarActivity noBar = start(NoBarActivity.class, toNoBar);
		noBar.findViewById(R.id.btn_next_act).performClick();
		return start(CustomCameraActivity.class, nextStarted(noBar));
	}

	@Test
	public void bothLabelsAreUploadedForTheUnknownBarcodeThenTheVoiceNoteScreenOpens() throws Exception {
		int me = logIn("拍标人");
		Intent[] noBar = new Intent[1];
		CustomCameraActivity camera = camera("6900000000003", noBar);
		TextView tip = (TextView) camera.findViewById(R.id.tv_custom_camera_tip);
		assertEquals(context().getString(R.string.custom_camera_front_tip), tip.getText().toString());
		// a photo retaken is thrown away: only a new one can be used
		camera.findViewById(R.id.btn_capture_camera).performClick();
		camera.findViewById(R.id.btn_capture_reset).performClick();
		assertEquals(View.GONE, camera.findViewById(R.id.btn_capture_use).getVisibility());

		shoot(camera);
		assertEquals(context().getString(R.string.custom_camera_back_tip), tip.getText().toString());
		shoot(camera);

		Intent toVoice = waitStarted(camera);
		assertEquals(UploadAudioActivity.class.getName(), toVoice.getComponent().getClassName());
		assertEquals(noBar[0].getStringExtra("service_id"), toVoice.getStringExtra("server_id"));

		JsonNode scan = call("getScanBarcodeList", "uid", me, "token", settings().getString("token", ""))
				.path("scanBarcodeList").get(0);
		assertEquals("6900000000003", scan.path("barcode").asText());
		assertEquals("1", scan.path("is_have_back_image").asText());
		assertFalse(scan.path("frontImage").asText().isEmpty());
	}

	@Test
	public void aVoiceNoteHeldDownIsStoredWithTheScanRecordThenTheScreenCloses() throws Exception {
		int me = logIn("录音人");
		CustomCameraActivity camera = camera("6900000000005", new Intent[1]);
		shoot(camera);
		shoot(camera);
		UploadAudioActivity voice = start(UploadAudioActivity.class, waitStarted(camera));

		// held down, the button records (this test is the microphone), released it uploads
		View hold = voice.findViewById(R.id.btn_record_voice);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		File recording = new File(Environment.getExternalStorageDirectory(), "/fenbenex/download/Audios/latter.amr");
		byte[] said = "#!AMR\n a dry red, worth buying".getBytes(StandardCharsets.ISO_8859_1);
		Files.write(recording.toPath(), said);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_UP, 1, 1, 0));
		waitFor(voice::isFinishing);
		assertEquals(context().getString(R.string.upload_audio_success), ShadowToast.getTextOfLatestToast());
		assertFalse(recording.exists());
		assertTrue(server.overTls("scan_record_attachment_add"));

		JsonNode scan = call("getScanBarcodeList", "uid", me, "token", settings().getString("token", ""))
				.path("scanBarcodeList").get(0);
		assertEquals("6900000000005", scan.path("barcode").asText());
		String audio = scan.path("audio").asText();
		assertTrue(audio, audio.endsWith("latter.amr"));
		try (InputStream stored = new URL("http://www.media-host.example/" + audio).openStream()) {
			assertArrayEquals(said, stored.readAllBytes());
		}
	}

	@Test
	public void anUploadRefusedForAnExpiredSessionOffersTheLogin() throws Exception {
		logIn("过期用户");
		CustomCameraActivity camera = camera("6900000000004", new Intent[1]);
		settings().edit().putString("token", "a0b1c2d3e4f5").commit();
		shoot(camera);
		shoot(camera);
		final String expired = context().getString(R.string.tip_content);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& expired.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), waitStarted(camera).getComponent().getClassName());
	}
}
