package com.fenbenex;

import static com.fenbenex.Accounts.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.fenbenex.image.ImagePagerActivity;
import com.fenbenex.image.clip.ImageClipActivity;
import com.fenbenex.myinfo.UserInfoActivity;

import org.junit.Test;

/** J49: viewing pictures in the pager, and a new cover photo cropped before it is sent. */
public class J49ImagesTest extends SocialTestBase {

	@Test
	public void newCoverIsCroppedAndSent() throws Exception {
		Account me = logIn("换封面的人");
		UserInfoActivity page = start(UserInfoActivity.class, J32UserPageTest.pageOf(me));
		page.findViewById(R.id.iv_head_background).performClick();
		takePhoto(page);
		Intent crop = nextStarted(page);
		assertEquals(ImageClipActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals(6, crop.getIntExtra("width_radio", 0));

		ImageClipActivity clip = start(ImageClipActivity.class, crop);
		clip.findViewById(R.id.btn_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
		Intent cropped = shadowOf(clip).getResultIntent();
		assertTrue(new java.io.File(cropped.getStringExtra("file_path")).length() > 0);
		shadowOf(page).receiveResult(crop, Activity.RESULT_OK, cropped);
		waitFor(() -> call("get_user_info", "token", me.token, "uid", me.id).toString().contains("bg/"));
	}

	@Test
	public void pagerShowsWhichPictureOfHowMany() throws Exception {
		Intent intent = new Intent().putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, 0)
				.putExtra(ImagePagerActivity.EXTRA_IMAGE_URLS, new String[] { "http://www.example.com/a.jpg",
						"http://www.example.com/b.jpg", "http://www.example.com/c.jpg" });
		ImagePagerActivity pager = start(ImagePagerActivity.class, intent);
		TextView indicator = (TextView) pager.findViewById(R.id.indicator);
		assertTrue(indicator.getText().toString(), indicator.getText().toString().startsWith("1/3"));
		((android.support.v4.view.ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(2);
		assertTrue(indicator.getText().toString(), indicator.getText().toString().startsWith("3/3"));
	}
}
