package com.raltetix.news.harb.app;

import static com.raltetix.news.harb.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.raltetix.news.harb.R;
import com.raltetix.news.harb.common.AppContents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Account jobs: log in and out, register, forgotten password, profile and password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/** Logged out, the user taps "mine" and gets the login screen. */
	static LoginActivity login(MainActivity main) throws Exception {
		click(main.findViewById(R.id.mine_module));
		return openNext();
	}

	/** The login screen returned 6: the main screen shows mine with the user's name. */
	static void loggedIn(MainActivity main, LoginActivity login, String name) throws Exception {
		returnResult(main, login);
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.front_layout) instanceof MineFragment);
		waitFor(() -> text(main).contains(name));
	}

	@Test
	public void logInAndOut() throws Exception {
		MainActivity main = openMain();
		LoginActivity login = login(main);
		type(login, R.id.username, "13800138000", R.id.password, "654321");
		click(login.findViewById(R.id.login));
		waitForToast("用户名或密码错误");
		type(login, R.id.password, "123456");
		click(login.findViewById(R.id.login));
		loggedIn(main, login, "13800138000");
		assertEquals(1, AppContents.getUserInfo().getUserId());
		// a later start with the saved session asks for the user again; no password is kept on the phone
		Activity start = open(new Intent(main, LoadingActivity.class));
		waitFor(start::isFinishing);
		assertTrue(overTls("/api/Auth/Post") && overTls("/api/User/GetUserInfo"));
		assertFalse(main.getSharedPreferences("PrefsFile", 0).contains("PREF_KEY_PASSWORD"));

		click(main.findViewById(R.id.mine_right_btn));
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.front_layout) instanceof NewsFragment);
		assertEquals("", AppContents.getUserInfo().getSessionId());
	}

	@Test
	public void registerByEmailAndByPhone() throws Exception {
		MainActivity main = openMain();
		LoginActivity login = login(main);
		click(login.findViewById(R.id.register));
		RegisterEmailActivity email = openNext();
		type(email, R.id.register_email_email, "wang@news.example", R.id.register_email_password, "12345");
		click(email.findViewById(R.id.register_comple_btn));
		waitForToast("密码长度应为6至16位");
		type(email, R.id.register_email_password, "123456");
		// offline the request fails: the screen stays and its progress closes
		server.NewsServer.stop();
		click(email.findViewById(R.id.register_comple_btn));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		server.NewsServer.start(Integer.getInteger("http.proxyPort"));
		click(email.findViewById(R.id.register_comple_btn));
		returnResult(login, email);
		loggedIn(main, login, "");
		assertTrue(overTls("/api/User/Register"));
		assertTrue(call("/api/User/GetUserInfo", "Token", AppContents.getUserInfo().getSessionId()).contains("wang@news.example"));

		// logged out, by phone: number, SMS code, password
		click(main.findViewById(R.id.mine_right_btn));
		login = login(main);
		click(login.findViewById(R.id.register));
		email = openNext();
		// a second e-mail registration in the run: the address is taken
		type(email, R.id.register_email_email, "wang@news.example", R.id.register_email_password, "123456");
		click(email.findViewById(R.id.register_comple_btn));
		waitForToast("注册失败，此帐号已存在");
		click(email.findViewById(R.id.register_phone2_bt));
		RegisterActivity phone = openNext();
		type(phone, R.id.inputPhone, "1370013700");
		click(phone.findViewById(R.id.register_fast_btn));
		waitForToast("手机号码格式不正确");
		type(phone, R.id.inputPhone, "13700137000");
		click(phone.findViewById(R.id.register_fast_btn));
		VerifyActivity verify = openNext();
		String code = server.NewsServer.CODES.get("r:13700137000");
		type(verify, R.id.verify_num_txt, code.equals("000000") ? "111111" : "000000");
		click(verify.findViewById(R.id.verify_confirm_btn));
		waitForToast("验证失败");
		type(verify, R.id.verify_num_txt, code);
		click(verify.findViewById(R.id.verify_confirm_btn));
		PasswordSettingActivity password = openNext();
		type(password, R.id.pwd_one_edit, "abcdef", R.id.pwd_two_edit, "abcdeg");
		click(password.findViewById(R.id.pwd_confirm_btn));
		waitForToast("两次输入的密码不一致");
		type(password, R.id.pwd_two_edit, "abcdef");
		click(password.findViewById(R.id.pwd_confirm_btn));
		returnResult(verify, password);
		returnResult(phone, verify);
		waitFor(phone::isFinishing);
		// the e-mail screen handed the phone screen on with FLAG_ACTIVITY_FORWARD_RESULT: its result goes to login
		assertTrue(email.isFinishing() && (phone.getIntent().getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		shadowOf(login).receiveResult(email.getIntent(), shadowOf(phone).getResultCode(), null);
		loggedIn(main, login, "13700137000");
		assertTrue(call("/api/Auth/Post", "Uid", "13700137000", "Pwd", "e80b5017098950fc58aad83c8c14978e").contains("\"State\":\"true\""));
		assertTrue(overTls("/api/User/Register"));
	}

	@Test
	public void forgottenPasswordByEmailOrPhone() throws Exception {
		MainActivity main = openMain();
		String[][] users = { { "demo@news.example", "f:1", "13800138000" }, { "13900139000", "f:2", "13900139000" } };
		for (String[] user : users) {
			LoginActivity login = login(main);
			click(login.findViewById(R.id.fogetpassword));
			FindPasswordActivity find = openNext();
			type(find, R.id.find_email, "demo@news");
			click(find.findViewById(R.id.forgetpassword_submit));
			waitForToast("请输入正确的邮箱或手机号码");
			type(find, R.id.find_email, user[0]);
			click(find.findViewById(R.id.forgetpassword_submit));
			VerifyActivity verify = openNext();
			String code = server.NewsServer.CODES.get(user[1]);
			type(verify, R.id.verify_num_txt, code.equals("000000") ? "111111" : "000000");
			click(verify.findViewById(R.id.verify_confirm_btn));
			waitForToast("帐号信息不符合");
			type(verify, R.id.verify_num_txt, code);
			click(verify.findViewById(R.id.verify_confirm_btn));
			PasswordSettingActivity password = openNext();
			type(password, R.id.pwd_one_edit, "abcdef", R.id.pwd_two_edit, "abcdef");
			click(password.findViewById(R.id.pwd_confirm_btn));
			returnResult(verify, password);
			returnResult(find, verify);
			returnResult(login, find);
			// logged in with the new password
			loggedIn(main, login, user[2]);
			click(main.findViewById(R.id.mine_right_btn));
		}
		assertTrue(overTls("/api/User/GetChangePasswordCode") && overTls("/api/User/ChangePassword") && overTls("/api/Auth/Post"));
	}

	@Test
	public void findPasswordSubmitAndChange() throws Exception {
		// the code screen, opened by the extras it reads (no screen starts it), then the new-password screen
		startServer();
		FindPasswordSubmitActivity submit = open(new Intent(RuntimeEnvironment.getApplication(), FindPasswordSubmitActivity.class).putExtra("Email", "demo@news.example"));
		click(submit.findViewById(R.id.findpassword_submit));
		waitForToast("请输入验证码");
		pass(30000); // resend waits out its count-down
		assertTrue(text(submit).contains("0\n重新发送"));
		click(submit.findViewById(R.id.msendcodebt));
		waitForToast("验证码已重新发送");
		String code = server.NewsServer.CODES.get("f:1");
		type(submit, R.id.findpassword_code, code);
		click(submit.findViewById(R.id.findpassword_submit));
		FindPasswordChangepdActivity change = openNext();
		type(change, R.id.findpassword_inputnewpasswords, "abcdef", R.id.findpassword_acknewpasswords, "abcdeg");
		click(change.findViewById(R.id.findpasswordchange_finish));
		waitForToast("两次输入的密码不一致");
		type(change, R.id.findpassword_acknewpasswords, "abcdef");
		click(change.findViewById(R.id.findpasswordchange_finish));
		waitForToast("密码修改成功");
		assertTrue(overTls("/api/User/ChangePassword"));
		assertEquals("demo@news.example", next().getStringExtra("UseName"));
		assertTrue(call("/api/Auth/Post", "Uid", "demo@news.example", "Pwd", "e80b5017098950fc58aad83c8c14978e").contains("\"State\":\"true\""));
	}

	@Test
	public void editProfileAndChangePassword() throws Exception {
		MainActivity main = openMain();
		LoginActivity login = login(main);
		type(login, R.id.username, "13800138000", R.id.password, "123456");
		click(login.findViewById(R.id.login));
		loggedIn(main, login, "13800138000");
		click(main.findViewById(R.id.user_logo));
		MyProfileActivity profile = openNext();
		assertTrue(text(profile).contains("张三\n13800138000\n男"));
		type(profile, R.id.my_profile_name, "王五", R.id.my_profile_tel, "1381111", R.id.my_profile_sex, "女");
		click(profile.findViewById(R.id.my_profile_save));
		waitForToast("电话号码格式不正确...");
		type(profile, R.id.my_profile_tel, "13811112222");
		click(profile.findViewById(R.id.my_profile_save));
		waitFor(profile::isFinishing);
		String info = call("/api/User/GetUserInfo", "Token", AppContents.getUserInfo().getSessionId());
		assertTrue(info, info.contains("\"Sex\":\"false\"") && info.contains("王五") && info.contains("13811112222"));

		click(main.findViewById(R.id.user_logo));
		profile = openNext();
		assertTrue(text(profile).contains("王五\n13811112222\n女"));
		click(profile.findViewById(R.id.my_profile_changepassword));
		ProfileChangePasswordActivity change = openNext();
		type(change, R.id.changge_oldpassword, "654321", R.id.changge_newpassword, "abcde", R.id.changge_rightpassword, "abcde");
		click(change.findViewById(R.id.my_changepassword_logout));
		waitForToast("密码不能小于六位...");
		type(change, R.id.changge_newpassword, "abcdef", R.id.changge_rightpassword, "abcdef");
		click(change.findViewById(R.id.my_changepassword_logout));
		waitForToast("原密码错误");
		type(change, R.id.changge_oldpassword, "123456");
		click(change.findViewById(R.id.my_changepassword_logout));
		waitFor(change::isFinishing);
		assertTrue(overTls("/api/User/Update"));// the profile and the password
		assertTrue(call("/api/Auth/Post", "Uid", "13800138000", "Pwd", "e80b5017098950fc58aad83c8c14978e").contains("\"State\":\"true\""));
	}
}
