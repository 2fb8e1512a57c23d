/*
 * Robolectric tests drive the Me tab, login, registration, password reset, settings and the user
 * settings screen against a backend Store, checking both what the screens show and what the Store
 * and the app's user data then hold. Most tests sign in through Jobs.login or Jobs.newUser, open a
 * screen with a helper such as openMeTab or openMySettings, click views and wait on a condition
 * with Jobs.waitFor. Results of started activities are fed back by hand: the started intent is
 * taken from the shadow, the child activity is built from it, and its result is passed back with
 * receiveResult. Dialogs are reached through ShadowDialog.getLatestDialog, so each check reads the
 * dialog opened most recently. The session tests remove a token from the Store while a screen is
 * open and check the forced logout that follows.
 */
package com.evmero.ihp.shell.me;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.evmero.ihp.HomeActivity;
import com.evmero.ihp.IhpApp;
import com.evmero.ihp.IhpTestRunner;
import com.evmero.ihp.Jobs;
import com.evmero.ihp.R;
import com.evmero.ihp.cache.AppPath;
import com.evmero.ihp.common.WebPageDialog;
import com.evmero.ihp.common.dialog.IhpProgressDialog;
import com.evmero.ihp.data.me.UserData;
import com.evmero.ihp.libs.utils.MD5Util;
import com.evmero.ihp.model.IhpUser;
import com.evmero.ihp.shell.common.user.settings.UserSettingsActivity;
import com.evmero.ihp.shell.common.user.settings.address.PickLocationActivity;
import com.evmero.ihp.shell.common.user.settings.drone.PickDroneActivity;
import com.evmero.ihp.shell.me.login.LoginActivity;
import com.evmero.ihp.shell.me.login.RegistActivity;
import com.evmero.ihp.shell.me.login.SetProfileDialog;
import com.evmero.ihp.shell.me.settings.FeedbackDialog;
import com.evmero.ihp.shell.me.settings.SettingsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.Store;

@RunWith(IhpTestRunner.class)
public class MeJobsTest {
    /**
     * Counter behind newMobile; it is static, so numbers keep rising across tests in the same JVM
     * and no two tests register the same mobile.
     */
    private static int sMobile = 5000;

    @Test
    public void ME1_meTabAsGuestThenAsMyself() {
        HomeActivity home = openMeTab();
        // A guest sees the anonymous login entry, and clicking it starts LoginActivity.
        assertTrue(shown(home, R.id.anonymos_user_login));
        home.findViewById(R.id.anonymos_user_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Signing in while the home screen stays open must switch the tab to the user's own list
        // without rebuilding the screen.
        Jobs.login("me1");
        Jobs.waitFor("my page", () -> shown(home, R.id.user_page_list));
        assertFalse(shown(home, R.id.anonymos_user_login));
        assertEquals("me1", ((TextView) home.findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void ME2_loginWithPhoneAndPassword() {
        Store.User u = Jobs.newUser("me2");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_account, u.mobile);
        // A five-character password leaves the login button disabled; the six-character 654321
        // enables it but is the wrong password.
        type(login, R.id.login_password, "12345");
        assertFalse(login.findViewById(R.id.login_btn).isEnabled());
        type(login, R.id.login_password, "654321");
        login.findViewById(R.id.login_btn).performClick();
        // The wrong password shows the mismatch tip and stores no token.
        Jobs.waitFor("the mismatch tip", () -> login.findViewById(R.id.password_not_match_tip).getVisibility() == View.VISIBLE);
        assertFalse(userData().hasToken());
        // 123456 is the password this test expects Jobs.newUser to give the user.
        type(login, R.id.login_password, "123456");
        login.findViewById(R.id.login_btn).performClick();
        Jobs.waitFor("the login", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The Store maps each token to a user id, so this checks the token the app saved belongs
        // to this user.
        assertEquals(u.id, Jobs.store().tokens.get(userData().getToken()));
        assertEquals(u.mobile, userData().getAccount());
        assertEquals(login.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
    }

    /** WeChat login, through WXEntryActivity, is shown by ShareJobsTest.SH3. */
    @Test
    public void ME3_loginWithQQOrYouku() {
        String openId = thirdPartyLogin(R.id.login_with_qq, "qq");
        // The QQ openid saved in the qq_sdk preferences must match the openId the Store holds for
        // the created user.
        assertEquals(IhpApp.getInstance().getSharedPreferences("qq_sdk", Context.MODE_PRIVATE).getString("openid", null), openId);
        assertTrue(userData().getNickname().startsWith("QQ用户"));
        // Logging out between the two logins makes the Youku login start from a guest state.
        userData().logout();
        openId = thirdPartyLogin(R.id.login_with_youku, "youku");
        // For Youku the uid in youku_sdk preferences is the openId, and the nickname is 优酷用户
        // followed by it.
        assertEquals(IhpApp.getInstance().getSharedPreferences("youku_sdk", Context.MODE_PRIVATE).getString("uid", null), openId);
        assertEquals("优酷用户" + openId, userData().getNickname());
    }

    @Test
    public void ME4_registerWithSmsCodeThenSetNameAndGender() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.regist_account).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class, started.intent).setup().get();
        String mobile = newMobile();
        String code = sendCode(regist, mobile);
        type(regist, R.id.regist_password_edit, "abc123");
        // Uses a code known to differ from the real one: if the sent code is 0000 it types 1111,
        // otherwise 0000.
        type(regist, R.id.identify_code_edit, code.equals("0000") ? "1111" : "0000");
        regist.findViewById(R.id.regist_confirm).performClick();
        Jobs.waitFor("the wrong code toast", () -> regist.getString(R.string.verify_code_invalid).equals(ShadowToast.getTextOfLatestToast()));
        // A rejected code must not create the user.
        assertNull(Jobs.store().userByMobile(mobile));

        type(regist, R.id.identify_code_edit, code);
        regist.findViewById(R.id.regist_confirm).performClick();
        Jobs.waitFor("the profile dialog", () -> ShadowDialog.getLatestDialog() instanceof SetProfileDialog);
        Store.User u = Jobs.store().userByMobile(mobile);
        // The Store keeps the MD5 of the chosen password, and the app is signed in as the new user
        // before the profile dialog closes.
        assertEquals(MD5Util.MD5("abc123"), u.passwd);
        assertEquals(u.id, userData().getUserId());
        Dialog profile = ShadowDialog.getLatestDialog();
        ((EditText) profile.findViewById(R.id.nickname_edit)).setText("me4 新人");
        ((RadioButton) profile.findViewById(R.id.gender_female)).setChecked(true);
        profile.findViewById(R.id.profile_complete).performClick();
        Jobs.waitFor("the profile saved", () -> !profile.isShowing());
        assertEquals("me4 新人", u.nickname);
        // Choosing female is saved as F.
        assertEquals("F", u.gender);
        assertTrue(regist.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(regist).getResultCode());
        // Passing RESULT_OK back to the login screen makes it finish as well, since registering
        // also signs the user in.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void ME5_resetForgottenPassword() {
        Store.User u = Jobs.newUser("me5");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.find_password).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        RegistActivity reset = Robolectric.buildActivity(RegistActivity.class, started.intent).setup().get();
        // Reset reuses RegistActivity; here the confirm button reads reset_password instead of the
        // register label.
        assertEquals(reset.getString(R.string.reset_password), ((TextView) reset.findViewById(R.id.regist_confirm)).getText().toString());
        String code = sendCode(reset, u.mobile);
        type(reset, R.id.regist_password_edit, "newpass9");
        type(reset, R.id.identify_code_edit, code);
        reset.findViewById(R.id.regist_confirm).performClick();
        Jobs.waitFor("the reset and login", reset::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        // After a reset the Store holds the new password's MD5 and the app holds a token for this
        // user, so the reset also signs in.
        assertEquals(MD5Util.MD5("newpass9"), u.passwd);
        assertEquals(u.id, Jobs.store().tokens.get(userData().getToken()));
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void ME6_myOwnPageShowsMyAerialsAndThreads() {
        Store.User u = Jobs.login("me6");
        // The aerial, the thread and the new nickname are set in the Store before the tab opens,
        // so they can only reach the screen through requests the tab sends.
        Jobs.store().newPub(u, "me6 湖边日出");
        Jobs.store().newTopic(u, "me6 周末去试飞");
        u.nickname = "me6 改名";
        HomeActivity home = openMeTab();
        Jobs.waitFor("my aerial", () -> shows(home.findViewById(R.id.user_page_list), "me6 湖边日出"));
        Jobs.waitFor("my profile refreshed", () -> "me6 改名".equals(text(home, R.id.user_name)));
        // The dynamics button switches the list from aerials to threads, and the thread list comes
        // from GET /api/user_threads.
        home.findViewById(R.id.user_dynamics_btn).performClick();
        Jobs.waitFor("my thread", () -> shows(home.findViewById(R.id.user_page_list), "me6 周末去试飞"));
        assertFalse(shows(home.findViewById(R.id.user_page_list), "me6 湖边日出"));
        assertTrue(Jobs.store().requests().contains("GET /api/user_threads"));
    }

    @Test
    public void ME7_turnMessagePushOffAndOn() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Switch push = (Switch) settings.findViewById(R.id.message_push_switcher);
        // Push starts on; each switch click is saved to GlobalData at once, and a fresh
        // SettingsActivity reads the saved value.
        assertTrue(push.isChecked());
        push.performClick();
        assertFalse(IhpApp.getInstance().getDataManager().getGlobalData().isReceivePush());
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        push = (Switch) settings.findViewById(R.id.message_push_switcher);
        assertFalse(push.isChecked());
        push.performClick();
        assertTrue(IhpApp.getInstance().getDataManager().getGlobalData().isReceivePush());
    }

    @Test
    public void ME8_userAgreementAndAboutPages() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.user_protocal).performClick();
        // Each settings entry opens a WebPageDialog; the back button in its title bar dismisses
        // it.
        assertTrue(webPage().endsWith("/welcome/user_agreement"));
        ShadowDialog.getLatestDialog().findViewById(R.id.title_bar_back).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        settings.findViewById(R.id.about_ihangpai).performClick();
        assertEquals(IhpApp.getInstance().getString(R.string.about_ihangpai),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_bar_text)).getText().toString());
        assertTrue(webPage().endsWith("/welcome/about"));
    }

    @Test
    public void ME9_sendFeedback() {
        Jobs.login("me9");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.user_feedback).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertTrue(feedback instanceof FeedbackDialog);
        // Send stays disabled until a description is typed; after sending the dialog closes and
        // the text shows up in the Store's records.
        assertFalse(feedback.findViewById(R.id.feedback_send).isEnabled());
        ((EditText) feedback.findViewById(R.id.feedback_description)).setText("me9 上传卡住了");
        feedback.findViewById(R.id.feedback_send).performClick();
        Jobs.waitFor("the feedback sent", () -> !feedback.isShowing());
        assertEquals(settings.getString(R.string.feedback_send_success), ShadowToast.getTextOfLatestToast());
        assertTrue(Jobs.store().records.toString().contains("me9 上传卡住了"));
    }

    @Test
    public void ME10_changeMyAvatar() throws Exception {
        Store.User u = Jobs.login("me10");
        UserSettingsActivity settings = openMySettings();
        settings.findViewById(R.id.user_settings_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.open_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A 64x64 PNG written to the cache dir stands in for the picked gallery image, and its
        // file URI is handed back as the ACTION_PICK result.
        File image = new File(settings.getCacheDir(), "me10.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // First the Store must hold an uploaded avatar, then the app's avatar URL must end with
        // that stored value.
        Jobs.waitFor("the avatar upload", () -> !u.avatar.isEmpty());
        Jobs.waitFor("the new avatar", () -> userData().getUser().getAvatarUrl().endsWith(u.avatar));
        assertEquals(settings.getString(R.string.avatar_modify_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ME11_changeMyNickname() {
        Store.User u = Jobs.login("me11");
        UserSettingsActivity settings = openMySettings();
        settings.findViewById(R.id.user_settings_name_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.modify_name_edit)).setText("飞手老王");
        dialog.findViewById(R.id.confirm_dialog_confirm).performClick();
        Jobs.waitFor("the taken name toast", () -> settings.getString(R.string.nickname_invalid).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.modify_name_edit)).setText("me11 新名");
        dialog.findViewById(R.id.confirm_dialog_confirm).performClick();
        Jobs.waitFor("the new name", () -> !dialog.isShowing());
        assertEquals("me11 新名", u.nickname);
        assertEquals("me11 新名", text(settings, R.id.user_settings_name_text));
        assertEquals(settings.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ME12_changeMyGender() {
        Store.User u = Jobs.login("me12");
        UserSettingsActivity settings = openMySettings();
        // A newly signed-in user shows male before any change.
        assertEquals(settings.getString(R.string.male), text(settings, R.id.user_settings_gender_text));
        settings.findViewById(R.id.user_settings_gender_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.gender_female)).setChecked(true);
        dialog.findViewById(R.id.confirm_dialog_confirm).performClick();
        Jobs.waitFor("the gender saved", () -> !dialog.isShowing());
        assertEquals("F", u.gender);
        assertEquals(settings.getString(R.string.female), text(settings, R.id.user_settings_gender_text));
    }

    @Test
    public void ME13_changeMyLocationFromTheDevicePosition() {
        Store.User u = Jobs.login("me13");
        UserSettingsActivity settings = openMySettings();
        // The property gives province, city, area, longitude and latitude, and is cleared in
        // finally so later tests do not see it even when this one fails.
        System.setProperty("ihp.location", "广东省,深圳市,南山区,113.93,22.53");
        try {
            settings.findViewById(R.id.user_settings_district_layout).performClick();
            ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
            PickLocationActivity pick = Robolectric.buildActivity(PickLocationActivity.class, started.intent).setup().get();
            TextView here = (TextView) pick.findViewById(R.id.location);
            // The picker joins the parts with spaces for display, while the Store keeps them
            // joined with pipes.
            Jobs.waitFor("the device position", () -> "广东省 深圳市 南山区".equals(here.getText().toString()));
            here.performClick();
            assertTrue(pick.isFinishing());
            Intent result = shadowOf(pick).getResultIntent();
            // A pick from the device position returns the longitude with the address; -1 is only
            // the default when the extra is missing.
            assertEquals(113.93, result.getDoubleExtra("longitude", -1), 1e-6);
            shadowOf(settings).receiveResult(started.intent, shadowOf(pick).getResultCode(), result);
        } finally {
            System.clearProperty("ihp.location");
        }
        Jobs.waitFor("the location saved", () -> "广东省|深圳市|南山区".equals(u.location));
        Jobs.waitFor("the location row", () -> "广东省 深圳市 南山区".equals(text(settings, R.id.user_settings_district_text)));
    }

    @Test
    public void locationByHandGoesProvinceCityAreaAndMunicipalitiesSkipTheCity() {
        assertEquals("广东省|深圳市|南山区", pickByHand("广东省", "深圳市", "南山区"));
        // A municipality goes straight from province to area, so the city part stays empty:
        // 上海||徐汇区.
        assertEquals("上海||徐汇区", pickByHand("上海", "徐汇区"));
        PickLocationActivity pick = Robolectric.buildActivity(PickLocationActivity.class).setup().get();
        ListView list = (ListView) pick.findViewById(R.id.drone_list);
        Jobs.waitFor("the provinces", () -> list.getAdapter().getCount() > 1);
        clickRow(list, "浙江省");
        assertTrue(rowNames(list).contains("杭州市"));
        // The first back press returns from the city list to the provinces without finishing; only
        // the second back press finishes the picker.
        pick.onBackPressed();
        assertTrue(rowNames(list).contains("浙江省"));
        assertFalse(pick.isFinishing());
        pick.onBackPressed();
        assertTrue(pick.isFinishing());
    }

    @Test
    public void ME14_chooseMyDrone() {
        Store.User u = Jobs.login("me14");
        UserSettingsActivity settings = openMySettings();
        assertEquals(settings.getString(R.string.not_set), text(settings, R.id.user_settings_drone_text));
        settings.findViewById(R.id.user_settings_drone_layout).performClick();
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        PickDroneActivity pick = Robolectric.buildActivity(PickDroneActivity.class, started.intent).setup().get();
        ListView list = (ListView) pick.findViewById(R.id.drone_list);
        // More than two rows must load so position 2 exists; this test expects that row to be
        // Solo.
        Jobs.waitFor("the drones", () -> list.getAdapter().getCount() > 2);
        list.performItemClick(null, 2, 2);
        // The picker finishes only after the choice is saved, then its result is passed back to
        // the settings screen by hand.
        Jobs.waitFor("the drone saved", pick::isFinishing);
        assertEquals("Solo", u.drone);
        shadowOf(settings).receiveResult(started.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals("Solo", text(settings, R.id.user_settings_drone_text));
    }

    @Test
    public void ME15_bindAPhoneNumber() throws Exception {
        Store.User u = Jobs.newUser("me15");
        // A QQ account with no mobile, signed in through loginAs, so the phone row shows not_set
        // and can be bound.
        u.platform = "qq";
        u.mobile = "";
        loginAs(u, new JSONObject().put("platform_name", "qq"));
        UserSettingsActivity settings = openMySettings();
        assertEquals(settings.getString(R.string.not_set), text(settings, R.id.user_settings_phone_text));
        settings.findViewById(R.id.user_settings_phone_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String mobile = newMobile();
        ((EditText) dialog.findViewById(R.id.bind_phone_edit)).setText(mobile);
        dialog.findViewById(R.id.bind_phone_verify_send).performClick();
        Jobs.waitFor("the sms code", () -> Jobs.store().smsCode(mobile) != null);
        // The send button is disabled once a code has been sent.
        assertFalse(dialog.findViewById(R.id.bind_phone_verify_send).isEnabled());
        ((EditText) dialog.findViewById(R.id.bind_phone_verify_edit)).setText(Jobs.store().smsCode(mobile));
        dialog.findViewById(R.id.confirm_dialog_confirm).performClick();
        Jobs.waitFor("the phone bound", () -> !dialog.isShowing());
        assertEquals(mobile, u.mobile);
        assertEquals(mobile, text(settings, R.id.user_settings_phone_text));
    }

    @Test
    public void ME16_logOut() {
        Jobs.login("me16");
        HomeActivity home = openMeTab();
        assertTrue(shown(home, R.id.user_page_list));
        UserSettingsActivity settings = openMySettings();
        settings.findViewById(R.id.user_settings_logout).performClick();
        // Logging out finishes the settings screen and clears the in-memory token at once; the
        // guest page, the logout request and the cleared cache file can appear later.
        assertTrue(settings.isFinishing());
        assertFalse(userData().hasToken());
        Jobs.waitFor("the guest page", () -> shown(home, R.id.anonymos_user_login));
        Jobs.waitFor("the logout request", () -> Jobs.store().requests().contains("POST /api/logout"));
        assertFalse(storedUserData().hasToken());
    }

    @Test
    public void ME17_loggedOutWhenTheSessionIsNoLongerValid() {
        UserSettingsActivity settings = mySettingsWithAnExpiredSession("me17");
        settings.findViewById(R.id.user_settings_name_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.modify_name_edit)).setText("me17 新名");
        dialog.findViewById(R.id.confirm_dialog_confirm).performClick();
        // The rename is refused for the dropped session, which logs the user out, dismisses the
        // dialog, starts LoginActivity and clears the stored token.
        Jobs.waitFor("the forced logout", () -> !userData().hasToken());
        assertFalse(dialog.isShowing());
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertFalse(storedUserData().hasToken());
    }

    @Test
    public void aForcedLogoutWhileSavingTheLocationTakesTheProgressAway() {
        UserSettingsActivity settings = mySettingsWithAnExpiredSession("me17-location");
        settings.findViewById(R.id.user_settings_district_layout).performClick();
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        // An address result is passed back by hand in place of the picker, which starts the
        // location save under a progress dialog.
        shadowOf(settings).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("address", "广东省|深圳市|南山区"));
        Jobs.waitFor("the forced logout", () -> !userData().hasToken());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof IhpProgressDialog);
        // After the forced logout, the most recent dialog is the progress dialog and it is no
        // longer showing.
        assertFalse(progress.isShowing());
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginAndLogoutAreKeptInTheStoredUserData() {
        Jobs.login("me-store");
        UserData stored = storedUserData();
        assertTrue(stored.hasToken());
        assertEquals("me-store", stored.getNickname());
        userData().logout();
        stored = storedUserData();
        assertFalse(stored.hasToken());
        // Logout clears the stored token but keeps the nickname, and the stored data no longer
        // matches the current user as itself.
        assertEquals("me-store", stored.getNickname());
        assertFalse(stored.isMySelf(userData().getUser()));
    }

    @Test
    public void myOwnRowsAreEditableButAnotherUsersAreNot() throws Exception {
        Store.User other = Jobs.newUser("me-other");
        Jobs.login("me-rows");
        IhpUser them = new IhpUser();
        them.loadFromJson(new JSONObject().put("user_id", other.id).put("nickname", "me-other").put("platform_name", "qq"));
        // The pending user is set before the activity is built, so the screen opens on another
        // user instead of on the signed-in one.
        UserSettingsActivity.setPendingUser(them);
        UserSettingsActivity settings = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        assertEquals("me-other", text(settings, R.id.user_settings_name_text));
        // Another user's name and gender rows cannot be clicked, and the phone and logout rows are
        // gone.
        assertFalse(settings.findViewById(R.id.user_settings_name_layout).isClickable());
        assertFalse(settings.findViewById(R.id.user_settings_gender_layout).isClickable());
        assertEquals(View.GONE, settings.findViewById(R.id.user_settings_phone_layout).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.user_settings_logout).getVisibility());
        UserSettingsActivity mine = openMySettings();
        assertTrue(mine.findViewById(R.id.user_settings_name_layout).isClickable());
        // On the user's own screen the name row is editable, but the phone row is not clickable
        // here either.
        assertFalse(mine.findViewById(R.id.user_settings_phone_layout).isClickable());
    }

    // ---- helpers

    private static UserData userData() {
        return IhpApp.getInstance().getDataManager().getUserDataManager().getUserData();
    }

    /** My settings screen, opened before the server drops my session. */
    private static UserSettingsActivity mySettingsWithAnExpiredSession(String name) {
        Jobs.login(name);
        UserSettingsActivity settings = openMySettings();
        // Dropping the token only in the Store leaves the app signed in, so the next request it
        // sends uses a session the Store no longer accepts.
        Jobs.store().tokens.remove(userData().getToken());
        return settings;
    }

    /** The user data as the next start (or the push receiver) reads it from its cache file. */
    private static UserData storedUserData() {
        // A separate UserData reads the cache file, so checks see what was written to disk rather
        // than the in-memory state.
        UserData stored = new UserData(AppPath.getUserDataPath(IhpApp.getInstance()));
        stored.loadCache();
        return stored;
    }

    private static void loginAs(Store.User u, JSONObject json) throws Exception {
        IhpUser me = new IhpUser();
        // Signs in without the login screen: the JSON gets the user's id, nickname and
        // binding_mobile added, then the app's UserData is given the mobile, a Store token for the
        // user and the built IhpUser.
        me.loadFromJson(json.put("user_id", u.id).put("nickname", u.nickname).put("binding_mobile", u.mobile));
        userData().login(u.mobile, Jobs.store().token(u), me);
    }

    private static synchronized String newMobile() {
        // Pads the counter to eight digits after 136: 5000 gives 13600005000. It is synchronized
        // so two callers never get the same number.
        return "136" + String.format("%08d", sMobile++);
    }

    private static HomeActivity openMeTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewGroup bottom = (ViewGroup) home.findViewById(R.id.home_bottom_switch);
        // The Me tab is the last child of the bottom switch.
        bottom.getChildAt(bottom.getChildCount() - 1).performClick();
        Jobs.waitFor("the me tab", () -> true);
        return home;
    }

    /** Settings, then "user settings", as the signed-in user does. */
    private static UserSettingsActivity openMySettings() {
        // The user settings entry must start UserSettingsActivity, and the screen is built from
        // that intent.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.user_settings).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(UserSettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UserSettingsActivity.class, intent).setup().get();
    }

    private static String thirdPartyLogin(int button, String platform) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(button).performClick();
        // Waits for the login screen to finish and for a token, then looks up the created user by
        // the app's user id to check its platform and nickname.
        Jobs.waitFor(platform + " login", () -> login.isFinishing() && userData().hasToken());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        Store.User u = Jobs.store().users.get(userData().getUserId());
        assertEquals(platform, u.platform);
        assertEquals(u.nickname, userData().getNickname());
        return u.openId;
    }

    private static String sendCode(RegistActivity regist, String mobile) {
        type(regist, R.id.regist_account_edit, mobile);
        regist.findViewById(R.id.send_identify_message).performClick();
        // Waits until the Store has issued a code for this mobile; the send button must then be
        // disabled.
        Jobs.waitFor("the sms code", () -> Jobs.store().smsCode(mobile) != null);
        assertFalse(regist.findViewById(R.id.send_identify_message).isEnabled());
        return Jobs.store().smsCode(mobile);
    }

    private static String pickByHand(String... rows) {
        PickLocationActivity pick = Robolectric.buildActivity(PickLocationActivity.class).setup().get();
        ListView list = (ListView) pick.findViewById(R.id.drone_list);
        Jobs.waitFor("the provinces", () -> list.getAdapter().getCount() > 1);
        // Clicks the rows in order; the last click must finish the picker, and a hand pick returns
        // no longitude extra.
        for (String row : rows) clickRow(list, row);
        assertTrue(pick.isFinishing());
        assertFalse(shadowOf(pick).getResultIntent().hasExtra("longitude"));
        return shadowOf(pick).getResultIntent().getStringExtra("address");
    }

    private static String rowNames(ListView list) {
        StringBuilder s = new StringBuilder();
        // Lists adapter items after the header rows, each followed by a pipe, so contains on a
        // name can be checked.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) s.append(list.getAdapter().getItem(i)).append('|');
        return s.toString();
    }

    private static void clickRow(ListView list, String name) {
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++)
            if (name.equals(list.getAdapter().getItem(i))) { list.performItemClick(null, i, i); return; }
        // Fails with the rows on offer when no row has this name.
        fail("no row " + name + " in " + rowNames(list));
    }

    private static String webPage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WebPageDialog);
        return shadowOf((android.webkit.WebView) dialog.findViewById(R.id.webview_page_content)).getLastLoadedUrl();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        // Null-safe: a view missing from the layout counts as not shown.
        return v != null && v.isShown();
    }

    private static boolean shows(View view, String text) {
        // Searches the tree depth first and matches only visible TextViews whose text contains the
        // string.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (shows(group.getChildAt(i), text)) return true;
        }
        return false;
    }
}
