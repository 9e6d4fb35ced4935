package com.fenbenex;

import static com.fenbenex.Accounts.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.fenbenex.bean.Photo;
import com.fenbenex.myinfo.MyPhotoActivity;
import com.fenbenex.myinfo.UserInfoActivity;

import org.junit.Test;

/** J39: my photos: the first taken from my page, then seen and deleted on my photos page. */
public class J39MyPhotosTest extends SocialTestBase {

	@Test
	public void uploadAndDeleteAPhoto() throws Exception {
		Account me = logIn("摄影师");
		final UserInfoActivity page = start(UserInfoActivity.class, J32UserPageTest.pageOf(me));
		waitFor(() -> page.findViewById(R.id.tv_upload_photo).isShown());
		page.findViewById(R.id.tv_upload_photo).performClick();
		takePhoto(page);
		waitFor(() -> call("get_user_photolist", "token", me.token, "uid", me.id).path("photolist").size() == 1);
		page.findViewById(R.id.tv_upload_photo).performClick();
		takePhoto(page);
		final Intent[] next = new Intent[1];
		waitFor(() -> {
			page.findViewById(R.id.ll_photo).performClick();
			return (next[0] = nextStarted(page)) != null;
		});
		assertEquals(MyPhotoActivity.class.getName(), next[0].getComponent().getClassName());
		final MyPhotoActivity photos = start(MyPhotoActivity.class, next[0]);
		final GridView grid = (GridView) photos.findViewById(R.id.grid_my_fav);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		assertTrue(server.overTls("get_user_photolist"));
		View screen = photos.getWindow().getDecorView();
		assertNotNull(find(screen, "我的照片"));
		assertTrue(find(screen, "上传照片").getWidth() > 0);

		// a pull down shows the photos unticked: only the photo ticked after it goes
		tap(screen, "删除");
		grid.performItemClick(null, 0, 0);
		((com.common.PullToRefreshView) photos.findViewById(R.id.ptrv_my_fav)).headerRefreshing();
		waitFor(() -> ((Photo) grid.getAdapter().getItem(0)).getStatus() == 0);
		String kept = ((Photo) grid.getAdapter().getItem(0)).getPhoto_id();
		grid.performItemClick(null, 1, 1);
		photos.findViewById(R.id.btn_delete_photo_2).performClick();
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> call("get_user_photolist", "token", me.token, "uid", me.id).path("photolist").size() < 2);
		assertEquals(kept, call("get_user_photolist", "token", me.token, "uid", me.id).path("photolist").path(0)
				.path("photo_id").asText());
		assertTrue(server.overTls("user_action_del"));
	}
}
