/*
 * Drives the login screens end to end on top of MainActivity, against the device and server that
 * TestSupport starts. In setUp, each test first clears the QMUser and LoginApi singletons, then
 * opens the personal tab and keeps its view. tapHead opens LoginActivity from there. The dialog
 * helpers find the newest showing dialog of a class, and loggedIn waits until the personal page
 * shows the signed-in name. Tests that simulate a restart call restartProcess and then setUp
 * again, which builds a fresh MainActivity and replaces personal.
 */
package com.galvirix.qmzsmarket.account;

import static com.galvirix.qmzsmarket.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.TestSupport;
import com.galvirix.qmzsmarket.account.db.DBCenter;
import com.galvirix.qmzsmarket.account.ui.DialogAutoLogin;
import com.galvirix.qmzsmarket.account.ui.DialogLogin;
import com.galvirix.qmzsmarket.account.ui.DialogReg;
import com.galvirix.qmzsmarket.account.ui.LoginActivity;
import com.galvirix.qmzsmarket.ui.Fragment.PersonalFragment;
import com.galvirix.qmzsmarket.ui.activity.HtmlActivity;
import com.galvirix.qmzsmarket.ui.activity.MainActivity;
import com.galvirix.server.MarketServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Application app;
    private MarketServer server;
    /**
     * View of the PersonalFragment found after the tab click. It stays null if no such fragment is
     * present, and every helper that reads it then fails.
     */
    private View personal;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The server is kept so tests can read what it recorded, such as the SMS codes it sent.
        server = TestSupport.startDevice();
        restartProcess();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.hometab_game).performClick();
        ShadowLooper.idleMainLooper();
        // After the tab click the fragment manager holds the personal fragment, and its view is
        // kept for reading the user name and the logout button.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonalFragment) {
                personal = f.getView();
            }
        }
    }

    /** A new process starts without the login of the last one. */
    private static void restartProcess() throws Exception {
        for (Class<?> type : new Class<?>[] {QMUser.class, LoginApi.class}) {
            for (Field field : type.getDeclaredFields()) {
                // Only static fields typed as the class itself are cleared, so any other static
                // state of the two classes carries over between runs.
                if (field.getType() == type && java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Taps the head image and returns the login screen it opens. */
    private LoginActivity tapHead() {
        personal.findViewById(R.id.img_head).performClick();
        // getNextStartedActivity removes the intent from the queue, so each tap reads the activity
        // that this click started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** The newest dialog of the type that is on screen. */
    private static <T extends Dialog> T dialog(Class<T> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the end so the most recently shown dialog wins when several of the type are
        // up, such as a second DialogLogin after switching accounts.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) {
                return type.cast(shown.get(i));
            }
        }
        // Failing with an AssertionError makes a missing dialog fail the test with the type's
        // name.
        throw new AssertionError("no " + type.getSimpleName() + " on screen");
    }

    /**
     * Counts instead of finding, so a test can check that a dialog of the type was added on top of
     * those already shown.
     */
    private static int showing(Class<? extends Dialog> type) {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                count++;
            }
        }
        return count;
    }

    private static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    private String userName() {
        return ((TextView) personal.findViewById(R.id.user_name)).getText().toString();
    }

    private void login(String account, String password) {
        DialogLogin dialog = dialog(DialogLogin.class);
        type(dialog, R.id.qmLoginAccount, account);
        type(dialog, R.id.qmLoginPwd, password);
        dialog.findViewById(R.id.qmLoginEnter).performClick();
    }

    private void loggedIn() {
        // The name only changes after the login reply arrives, so it is polled. The logout button
        // must also be visible.
        waitUntil(() -> "玩家小明".equals(userName()));
        assertEquals(View.VISIBLE, personal.findViewById(R.id.btn_login_out).getVisibility());
    }

    @Test
    public void passwordLogin() {
        LoginActivity screen = tapHead();
        // Empty fields are rejected with a toast right away, so these asserts need no wait.
        login("", "123456");
        assertEquals("帐号不能为空", ShadowToast.getTextOfLatestToast());
        login("qm100000", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        login("qm100000", "654321");
        // The wrong password has to come back from the server, so its toast is waited for.
        waitUntil(() -> "口令错误".equals(ShadowToast.getTextOfLatestToast()));
        login("qm100000", "123456");
        loggedIn();
        assertTrue(screen.isFinishing());
        // The token stored for auto login must not appear in any log message written during the
        // test.
        String token = DBCenter.getInstance().loadAutoAccount().getQt();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(token));
        }
    }

    @Test
    public void autoLoginAfterARestartAndSwitchAccount() throws Exception {
        tapHead();
        login("qm100000", "123456");
        loggedIn();

        // Simulates a restart and builds a second MainActivity. The account saved by the first
        // login makes tapHead show a prefilled DialogAutoLogin, which logs in with no input.
        restartProcess();
        setUp();
        tapHead();
        // The auto-login dialog must be the newest dialog shown, not just one of them.
        Dialog auto = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1);
        assertTrue(auto instanceof DialogAutoLogin);
        assertEquals("qm100000", ((TextView) auto.findViewById(R.id.qm_tv_auto_login_account)).getText().toString());
        loggedIn();

        restartProcess();
        setUp();
        // The auto-login reply comes after 切换账号 (a slow network) and logs nobody in.
        List<Runnable> held = new ArrayList<Runnable>();
        // AsyncTask work is queued in held instead of running, so the auto-login request is still
        // pending when switch account is pressed.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        LoginActivity screen = tapHead();
        int before = showing(DialogLogin.class);
        dialog(DialogAutoLogin.class).findViewById(R.id.qm_btn_switch_account).performClick();
        ShadowLooper.idleMainLooper();
        // Switching must show exactly one more DialogLogin than before.
        assertEquals(before + 1, showing(DialogLogin.class));
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Running the held requests only now delivers the auto-login reply after the switch. The
        // screen must stay open and LoginApi must report no login.
        for (Runnable request : held) {
            request.run();
        }
        ShadowLooper.idleMainLooper();
        assertFalse(screen.isFinishing());
        assertFalse(LoginApi.getInstance().isLogin());
        // 登录 on the filled form logs the account in with its stored token.
        dialog(DialogLogin.class).findViewById(R.id.qmLoginEnter).performClick();
        loggedIn();
    }

    @Test
    public void rememberedAccountLogsInWithoutPasswordAndCanBeDeleted() {
        tapHead();
        login("qm100000", "123456");
        loggedIn();
        personal.findViewById(R.id.btn_login_out).performClick();
        // Logout is asynchronous, so the button is polled until it is gone.
        waitUntil(() -> personal.findViewById(R.id.btn_login_out).getVisibility() == View.GONE);

        tapHead();
        DialogLogin dialog = dialog(DialogLogin.class);
        // The drop list opens a popup listing the saved accounts, which holds only qm100000 since
        // no other account logged in.
        dialog.findViewById(R.id.dropAccountList).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView accounts = (ListView) popup.getContentView().findViewById(R.id.qmAccountListView);
        assertEquals(1, accounts.getAdapter().getCount());
        assertEquals("qm100000", accounts.getAdapter().getItem(0).toString());
        // Picking the row fills the form, so the login succeeds without typing a password.
        accounts.performItemClick(null, 0, 0);
        dialog.findViewById(R.id.qmLoginEnter).performClick();
        loggedIn();

        // No wait follows this logout; the next tap still shows DialogLogin.
        personal.findViewById(R.id.btn_login_out).performClick();
        tapHead();
        DialogLogin again = dialog(DialogLogin.class);
        again.findViewById(R.id.dropAccountList).performClick();
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.qmAccountListView);
        // The row is built straight from the adapter, so its delete button can be clicked without
        // laying out the popup.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.item_btn_del).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the deletion that follows the confirm run before the database is read.
        ShadowLooper.idleMainLooper();
        assertTrue(DBCenter.getInstance().loadAccount().isEmpty());
    }

    @Test
    public void forgotPasswordOpensThePage() {
        tapHead();
        dialog(DialogLogin.class).findViewById(R.id.qmLoginForgetPwd).performClick();
        // The page opens in HtmlActivity, with the address passed in the url extra.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://web.appmarket.example/pages/sdk/forgotpassword.html", page.getStringExtra("url"));
    }

    private DialogReg openRegistration() {
        tapHead();
        dialog(DialogLogin.class).findViewById(R.id.qmLoginReg).performClick();
        // Advances the paused main looper by 20 ms, so work posted with up to that delay runs
        // before DialogReg is looked up.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        return dialog(DialogReg.class);
    }

    @Test
    public void fastRegistrationGivesANewAccount() {
        DialogReg reg = openRegistration();
        reg.findViewById(R.id.qmRegFastRadio).performClick();
        type(reg, R.id.qmRegFastPwd, "secret1");
        reg.findViewById(R.id.qmRegFastCommit).performClick();
        // The success toast ends with the new account after a line break, and that account starts
        // with qm.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("注册成功，您的全民账号为:\nqm"));
        String account = ShadowToast.getTextOfLatestToast().substring("注册成功，您的全民账号为:\n".length());
        DialogLogin login = dialog(DialogLogin.class);
        // The account cut from the toast must show up in the account field of the login dialog
        // that follows.
        waitUntil(() -> account.equals(((TextView) login.findViewById(R.id.qmLoginAccount)).getText().toString()));
    }

    @Test
    public void phoneRegistrationChecksTheSmsCode() {
        DialogReg reg = openRegistration();
        // A ten-digit number fails the format check locally: a toast is shown and the server
        // records no SMS code for it.
        type(reg, R.id.qmRegTelAccount, "2380013800");
        type(reg, R.id.qmRegTelPwd, "secret2");
        reg.findViewById(R.id.qmRegSendTelCode).performClick();
        assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
        assertFalse(server.getEnvelope().smsCodes.containsKey("2380013800"));

        type(reg, R.id.qmRegTelAccount, "13800138000");
        reg.findViewById(R.id.qmRegSendTelCode).performClick();
        // The commit button appears once the code is sent, while the send button stays disabled.
        waitUntil(() -> reg.findViewById(R.id.qmRegTelCommit).getVisibility() == View.VISIBLE);
        assertFalse(reg.findViewById(R.id.qmRegSendTelCode).isEnabled());
        String code = server.getEnvelope().smsCodes.get("13800138000");

        // The wrong code is picked to differ from the real one: 111111 if the server sent 000000,
        // otherwise 000000.
        type(reg, R.id.qmRegTelCode, "000000".equals(code) ? "111111" : "000000");
        reg.findViewById(R.id.qmRegTelCommit).performClick();
        waitUntil(() -> "验证码不匹配".equals(ShadowToast.getTextOfLatestToast()));
        type(reg, R.id.qmRegTelCode, code);
        reg.findViewById(R.id.qmRegTelCommit).performClick();
        // After the correct code, the login dialog comes up with the phone number as its account.
        waitUntil(() -> showing(DialogLogin.class) > 0);
        assertEquals("13800138000", ((TextView) dialog(DialogLogin.class).findViewById(R.id.qmLoginAccount)).getText().toString());
    }

    @Test
    public void logoutAndCancel() {
        LoginActivity cancelled = tapHead();
        // Back closes LoginActivity without logging in, so the logout button stays gone.
        dialog(DialogLogin.class).findViewById(R.id.img_back).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(View.GONE, personal.findViewById(R.id.btn_login_out).getVisibility());

        tapHead();
        login("qm100000", "123456");
        loggedIn();
        personal.findViewById(R.id.btn_login_out).performClick();
        waitUntil(() -> personal.findViewById(R.id.btn_login_out).getVisibility() == View.GONE);
        // After logout LoginApi reports no login, and the next tap must show the password dialog,
        // since dialog throws if none is showing.
        assertFalse(LoginApi.getInstance().isLogin());
        tapHead();
        dialog(DialogLogin.class);
    }
}
