package com.fenbenex;

import static com.fenbenex.Accounts.call;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenbenex.myinfo.UserInfoActivity;

import org.junit.Test;

/** J38: a short essay with a photo, for friends only, posted from my page and shown there. */
public class J38PostEssayTest extends SocialTestBase {

	@Test
	public void postEssayWithPhotoForFriends() throws Exception {
		Account me = logIn("随手写");
		UserInfoActivity page = start(UserInfoActivity.class, J32UserPageTest.pageOf(me));
		page.findViewById(R.id.btn_essay_pen).performClick();
		Intent next = nextStarted(page);
		assertEquals(PostEssayActivity.class.getName(), next.getComponent().getClassName());
		final PostEssayActivity post = start(PostEssayActivity.class, next);

		post.findViewById(R.id.ll_visibility).performClick();
		Intent ask = nextStarted(post);
		PostEssayVisibilityActivity visibility = start(PostEssayVisibilityActivity.class, ask);
		((RadioButton) visibility.findViewById(R.id.rb_visibility_friend)).performClick();
		assertEquals(true, visibility.isFinishing());
		shadowOf(post).receiveResult(ask, shadowOf(visibility).getResultCode(), shadowOf(visibility).getResultIntent());
		assertEquals(post.getString(R.string.essay_visibility_friend),
				((TextView) post.findViewById(R.id.tv_visibility)).getText().toString());

		post.findViewById(R.id.iv_essay_photo_3).performClick();
		takePhoto(post);
		((EditText) post.findViewById(R.id.et_essay_content)).setText("周末开了一瓶香槟");
		post.findViewById(R.id.btn_essay_submit).performClick();
		waitFor(post::isFinishing);

		final UserInfoActivity again = start(UserInfoActivity.class, J32UserPageTest.pageOf(me));
		waitFor(() -> rows((ListView) again.findViewById(R.id.x_list)).contains("周末开了一瓶香槟"));
		String essays = call("get_user_essaylist", "token", me.token, "user_id", me.id).path("essaylist").toString();
		assertEquals(true, essays.contains("\"images\":[{") || essays.matches(".*\"images\":\\[\"[^\"]+\".*"));

		// for friends only: a stranger does not see it, a friend (following each other) does
		Account stranger = signUp("陌生人");
		Account friend = signUp("老朋友");
		call("followUser", "token", friend.token, "user_id", me.id, "action_type", 3);
		call("followUser", "token", me.token, "user_id", friend.id, "action_type", 3);
		assertEquals(0, call("get_user_essaylist", "token", stranger.token, "user_id", me.id).path("essaylist").size());
		assertEquals(1, call("get_user_essaylist", "token", friend.token, "user_id", me.id).path("essaylist").size());
	}

	@Test
	public void emptyEssayIsNotSentAndLoggedOutGoesToLogin() throws Exception {
		Account me = logIn("空白随笔");
		PostEssayActivity post = start(PostEssayActivity.class, new Intent());
		post.findViewById(R.id.btn_essay_submit).performClick();
		assertEquals(post.getString(R.string.post_essay_content_not_null),
				org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(false, post.isFinishing());
		assertEquals(0, call("get_user_essaylist", "token", me.token, "user_id", me.id).path("essaylist").size());

		settings().edit().putString("token", "").commit();
		PostEssayActivity loggedOut = start(PostEssayActivity.class, new Intent());
		((EditText) loggedOut.findViewById(R.id.et_essay_content)).setText("写点什么");
		loggedOut.findViewById(R.id.btn_essay_submit).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(loggedOut).getComponent().getClassName());
	}
}
