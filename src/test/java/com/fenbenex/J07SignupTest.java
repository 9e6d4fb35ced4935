package com.fenbenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;

import com.fenbenex.image.clip.ImageClipActivity;
import com.fenbenex.ui.party.AddOtherPartyActivity;
import com.fenbenex.ui.party.AddPartyActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J7: sign up by phone: SignupSFActivity (number) → SignupSSActivity (SMS code) →
 * SignupSTActivity (nickname, gender, password, avatar).
 */
public class J07SignupTest extends AppTestBase {

	/** The first step opened from LoginActivity's register link, with the number filled in. */
	private static SignupSFActivity phoneStep(LoginActivity login, Intent[] request, String number) {
		tap(login.getWindow().getDecorView(), "注册");
		request[0] = nextStarted(login);
		SignupSFActivity sf = start(SignupSFActivity.class, request[0]);
		Accounts.type(sf, R.id.et_country_code, "86");
		Accounts.type(sf, R.id.et_input_tel_num, number);
		return sf;
	}

	/** Takes a photo for the avatar (the camera writes where it is asked) and keeps ImageClipActivity's crop. */
	private static void takeAvatar(SignupSTActivity st) throws Exception {
		st.findViewById(R.id.iv_signup_add_avatar)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		takePhoto(st);

		Intent toClip = nextStarted(st);
		ImageClipActivity clip = start(ImageClipActivity.class, toClip);
		clip.findViewById(R.id.btn_ok).performClick();
		returnResult(clip, st, toClip);
	}

	@Test
	public void signsUpByPhoneInThreeSteps() throws Exception {
		Accounts.scanLoggedOut();
		LoginActivity login = start(LoginActivity.class, null);
		Intent[] toSf = new Intent[1];
		SignupSFActivity sf = phoneStep(login, toSf, "13900000701");
		tap(sf.getWindow().getDecorView(), "下一步");
		Intent toSs = waitStarted(sf);
		assertEquals("86-13900000701", toSs.getStringExtra("register_tel_num"));

		SignupSSActivity ss = start(SignupSSActivity.class, toSs);
		Accounts.type(ss, R.id.et_input_verification_code, Accounts.smsCode("86-13900000701"));
		tap(ss.getWindow().getDecorView(), "下一步");
		Intent toSt = waitStarted(ss);

		SignupSTActivity st = start(SignupSTActivity.class, toSt);
		Accounts.type(st, R.id.et_input_nick_name, "新酒友");
		Accounts.type(st, R.id.et_input_password, "rose2017");
		st.findViewById(R.id.rb_female).performClick();
		takeAvatar(st);
		st.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> !settings().getString("token", "").isEmpty());
		assertEquals("新酒友", settings().getString("username", ""));
		assertFalse("the server keeps the uploaded avatar", settings().getString("avatar", "").isEmpty());

		// The invitation dialog: "not now" closes sign-up back through every step.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dailog_cancel).performClick();
		returnResult(st, ss, toSt);
		returnResult(ss, sf, toSs);
		returnResult(sf, login, toSf[0]);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

		// The scan made before is the new account's, and its number needs no binding to post a party.
		Accounts.waitForMyScan();
		AddPartyActivity add = start(AddPartyActivity.class, null);
		add.findViewById(R.id.ll_tab_other_party).performClick();
		add.findViewById(R.id.btn_post_wine_party).performClick();
		assertEquals(AddOtherPartyActivity.class.getName(), nextStarted(add).getComponent().getClassName());

		// The new account logs in later with its password.
		settings().edit().clear().commit();
		Accounts.logIn("新酒友", "rose2017");
		assertFalse(settings().getString("token", "").isEmpty());
	}

	@Test
	public void phoneStepRefusesShortAndRegisteredNumbers() throws Exception {
		SignupSFActivity sf = phoneStep(start(LoginActivity.class, null), new Intent[1], "139");
		tap(sf.getWindow().getDecorView(), "下一步");
		assertEquals(sf.getString(R.string.please_input_the_correct_tel_num), ShadowToast.getTextOfLatestToast());

		Accounts.signUp("86-13900000702", "老酒客", "rose2017");
		Accounts.type(sf, R.id.et_input_tel_num, "13900000702");
		tap(sf.getWindow().getDecorView(), "下一步");
		assertEquals("该手机号已注册", Accounts.waitForAlert());
		assertNull(nextStarted(sf));
	}

	@Test
	public void wrongSmsCodeIsRefused() throws Exception {
		SignupSFActivity sf = phoneStep(start(LoginActivity.class, null), new Intent[1], "13900000703");
		tap(sf.getWindow().getDecorView(), "下一步");
		SignupSSActivity ss = start(SignupSSActivity.class, waitStarted(sf));
		String code = Accounts.smsCode("86-13900000703");

		Accounts.type(ss, R.id.et_input_verification_code, code.equals("111111") ? "222222" : "111111");
		tap(ss.getWindow().getDecorView(), "下一步");
		assertEquals("验证码错误", Accounts.waitForAlert());
		assertNull(nextStarted(ss));
	}

	@Test
	public void detailsStepChecksNicknameGenderPasswordAndAvatar() throws Exception {
		Intent fromSs = new Intent().putExtra("register_tel_num", "86-13900000704").putExtra("auth_code", "123456");
		SignupSTActivity st = start(SignupSTActivity.class, fromSs);
		Accounts.type(st, R.id.et_input_nick_name, "abc");
		Accounts.type(st, R.id.et_input_password, "12345");
		st.findViewById(R.id.btn_ok).performClick();
		assertEquals("用户名至少2个汉字或4个英文字母", Accounts.waitForAlert());

		Accounts.type(st, R.id.et_input_nick_name, "酒友");
		st.findViewById(R.id.btn_ok).performClick();
		assertEquals("请选择您的性别", Accounts.waitForAlert());

		st.findViewById(R.id.rb_male).performClick();
		st.findViewById(R.id.btn_ok).performClick();
		assertEquals("密码必须由6-32位字母或数字组成", Accounts.waitForAlert());

		Accounts.type(st, R.id.et_input_password, "123456");
		st.findViewById(R.id.btn_ok).performClick();
		assertEquals("您还没有设置头像喔！", Accounts.waitForAlert());
		assertEquals("", settings().getString("token", ""));
	}
}
