package com.fenbenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.fenbenex.image.clip.ImageClipActivity;
import com.fenbenex.main.TabActionActivity;
import com.fenbenex.ui.party.AddOtherPartyActivity;
import com.fenbenex.ui.party.AddPartyActivity;
import com.fenbenex.ui.party.AddRecommendPartyActivity;
import com.fenbenex.ui.party.AddWinePartyActivity;
import com.fenbenex.ui.party.WinePartyDetailPreviewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** J16: create a party (a wine party through its preview, another party with photo, times and venue) and recommend a venue. */
public class J16CreatePartyTest extends ActionTabTestBase {

	/** The add-party screen, as the party menu of the Action tab opens it. */
	private static AddPartyActivity addParty() {
		TabActionActivity tab = actionTab();
		nearbyParties(tab);
		tab.findViewById(R.id.btn_select_condition).performClick();
		popup().getContentView().findViewById(R.id.rl_tab_add_party).performClick();
		return follow(tab, AddPartyActivity.class);
	}

	/** Sets a date-and-time dialog to the day after tomorrow at the hour, and confirms it. */
	private static void pickTime(int hour) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 2);
		((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(day.get(Calendar.YEAR),
				day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		TimePicker time = (TimePicker) dialog.findViewById(R.id.time_picker);
		time.setCurrentHour(hour);
		time.setCurrentMinute(0);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Takes the cover photo with the camera (this test is the camera) and crops it. */
	private static void takeCoverPhoto(Activity form) throws Exception {
		form.findViewById(R.id.iv_add_photo).performClick();
		takePhoto(form);

		ShadowActivity.IntentForResult clip = startedForResult(form);
		ImageClipActivity clipper = start(ImageClipActivity.class, clip.intent);
		clipper.findViewById(R.id.btn_ok).performClick();
		returnResult(clipper, form, clip.intent);
	}

	/** Fills a party form: subject, words, the first cost, 19:00 to 22:00, a cover photo and the venue. */
	private static void fillForm(Activity form, String subject, String words) throws Exception {
		((EditText) form.findViewById(R.id.edt_party_name)).setText(subject);
		((EditText) form.findViewById(R.id.edt_party_descript)).setText(words);
		form.findViewById(R.id.tv_party_cost_body_1).performClick();
		form.findViewById(R.id.ll_party_start_time).performClick();
		pickTime(19);
		form.findViewById(R.id.ll_party_end_time).performClick();
		pickTime(22);
		takeCoverPhoto(form);
		J17PartyVenueTest.pickVenue(form, "外滩酒窖");
	}

	@Test
	public void createAnotherPartyWithPhotoTimesAndVenue() throws Exception {
		loggedIn("发起人");
		AddPartyActivity add = addParty();
		tap(add.getWindow().getDecorView(), "其他聚会");
		add.findViewById(R.id.btn_post_wine_party).performClick();
		ShadowActivity.IntentForResult request = startedForResult(add);
		assertEquals(AddOtherPartyActivity.class.getName(), request.intent.getComponent().getClassName());
		final AddOtherPartyActivity form = start(AddOtherPartyActivity.class, request.intent);

		final String subject = unique("周末读书会");
		fillForm(form, subject, "每人带一本书和一瓶酒");

		form.findViewById(R.id.btn_ok).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dailog_add_party_ok).performClick();
		waitUntil(() -> form.isFinishing());
		assertEquals(context().getString(R.string.add_wine_party_success), ShadowToast.getTextOfLatestToast());

		// a later read: the new party is in the nearby parties list, with the venue
		final ListView parties = nearbyParties(actionTab());
		waitUntil(() -> rowWith(parties, subject) >= 0);
		final Activity detail = openParty(subject);
		assertTrue(header(detail).contains("外滩酒窖") || header(detail).contains("中山东一路18号"));
	}

	@Test
	public void createAWinePartyFromItsPreview() throws Exception {
		loggedIn("发起人");
		AddPartyActivity add = addParty();
		add.findViewById(R.id.btn_post_wine_party).performClick();
		ShadowActivity.IntentForResult request = startedForResult(add);
		final AddWinePartyActivity form = start(AddWinePartyActivity.class, request.intent);

		final String subject = unique("波尔多品鉴会");
		form.findViewById(R.id.tv_party_with_wine_body_1).performClick();
		fillForm(form, subject, "每人带一瓶波尔多");

		// the preview shows the party as it will look and publishes it
		form.findViewById(R.id.tv_ok).performClick();
		ShadowActivity.IntentForResult toPreview = startedForResult(form);
		final WinePartyDetailPreviewActivity preview = start(WinePartyDetailPreviewActivity.class, toPreview.intent);
		preview.findViewById(R.id.tv_submit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dailog_add_party_ok).performClick();
		waitUntil(() -> preview.isFinishing());
		assertTrue(server.overTls("event_add"));
		returnResult(preview, form, toPreview.intent);
		assertTrue(form.isFinishing());

		final ListView parties = nearbyParties(actionTab());
		waitUntil(() -> rowWith(parties, subject) >= 0);
	}

	@Test
	public void recommendAVenue() throws Exception {
		loggedIn("推荐人");
		AddPartyActivity add = addParty();
		tap(add.getWindow().getDecorView(), "推荐场地");
		add.findViewById(R.id.btn_post_wine_party).performClick();
		ShadowActivity.IntentForResult request = startedForResult(add);
		final AddRecommendPartyActivity recommend = start(AddRecommendPartyActivity.class, request.intent);
		((EditText) recommend.findViewById(R.id.edt_party_website)).setText("http://www.winebar.example/events/42");
		recommend.findViewById(R.id.tv_ok).performClick();
		waitUntil(() -> recommend.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(recommend).getResultCode());
		assertTrue(server.overTls("event_recommend"));
	}

	@Test
	public void postingNeedsLogInAndABoundPhone() throws Exception {
		AddPartyActivity add = start(AddPartyActivity.class, null);
		add.findViewById(R.id.btn_post_wine_party).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(add).getComponent().getClassName());

		loggedIn("无手机");
		settings().edit().putString("user_mobile", "").commit();
		add = start(AddPartyActivity.class, null);
		add.findViewById(R.id.btn_post_wine_party).performClick();
		assertEquals(null, nextStarted(add));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// the recommendation needs no phone
		tap(add.getWindow().getDecorView(), "推荐场地");
		add.findViewById(R.id.btn_post_wine_party).performClick();
		assertEquals(AddRecommendPartyActivity.class.getName(), nextStarted(add).getComponent().getClassName());
	}
}
