/*
 * Covers phone-and-SMS-code login as it is reached from the Mine tab while logged out. openLogin
 * taps the Mine header, asserts that it started LoginActivity, and builds that activity from the
 * captured intent; type fills one input. Codes are read from the test server with lastCode. The
 * success path enters the issued code, and the refusal path picks a code that differs from it.
 */
package com.zalnevex.app.ui.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import com.zalnevex.app.R;
import com.zalnevex.app.TestApp;
import com.zalnevex.app.UserManager;
import com.zalnevex.app.UserSession;
import com.zalnevex.app.ui.LoginActivity;
import com.zalnevex.app.ui.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    /** The login page as the Mine tab's guarded header opens it. */
    static LoginActivity openLogin(MainActivity a) {
        // Mine must be the selected tab before its header can be tapped; the idle lets the tab
        // switch settle.
        a.findViewById(R.id.btn_container_mine).performClick();
        TestApp.idle(200);
        a.findViewById(R.id.ll_user_info).performClick();
        Intent i = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        // Robolectric records the started intent without running it, so LoginActivity is built
        // from that intent and taken through setup() here.
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class, i).setup().get();
        TestApp.idle(200);
        return l;
    }

    static void type(LoginActivity l, int id, String s) {
        ((EditText) l.findViewById(id)).setText(s);
    }

    /** Phone and SMS code log in; the user is saved and the Mine header shows them. */
    @Test
    public void logsInWithIssuedCodeAndMineShowsUser() {
        MainActivity a = TestApp.start();
        LoginActivity l = openLogin(a);
        String phone = "13900001002";
        type(l, R.id.et_login_phone, phone);
        l.findViewById(R.id.tv_obtain_code).performClick();
        // A code recorded on the server proves the request went out; the extra idle gives the
        // resend countdown a tick to rewrite the button.
        assertTrue(TestApp.waitUntil(() -> TestApp.server().lastCode(phone) != null));
        TestApp.idle(300);
        TextView obtain = (TextView) l.findViewById(R.id.tv_obtain_code);
        // After a send, the obtain button stays disabled and its text begins with the resend
        // countdown prefix.
        assertFalse(obtain.isEnabled());
        assertTrue(obtain.getText().toString(), obtain.getText().toString().startsWith("重新发送("));
        type(l, R.id.et_check_code, TestApp.server().lastCode(phone));
        // The login button is enabled only once both the phone and the code fields are filled.
        assertTrue(l.findViewById(R.id.btn_login).isEnabled());
        l.findViewById(R.id.btn_login).performClick();
        assertTrue(TestApp.waitUntil(l::isFinishing));
        // Drops the in-memory user, so the phone check that follows can only pass if the login was
        // kept somewhere getUser reloads from.
        UserManager.INSTANCE.clearUser();
        assertEquals(phone, UserManager.INSTANCE.getUser().getPhone());
        // Switching away and back to Mine makes the header rebind with the newly logged-in user.
        a.findViewById(R.id.btn_container_index).performClick();
        a.findViewById(R.id.btn_container_mine).performClick();
        assertTrue(TestApp.waitUntil(() -> ((TextView) a.findViewById(R.id.tv_user_phone)).getText().toString().equals(phone)));
        // The display name is the fixed prefix followed by the phone's last four digits, 1002 for
        // 13900001002.
        assertEquals("用户1002", ((TextView) a.findViewById(R.id.tv_user_name)).getText().toString());
    }

    /** Login validation: empty and malformed phones get no code; a wrong code is refused with the server's message. */
    @Test
    public void refusesBadPhoneAndWrongCode() {
        LoginActivity l = openLogin(TestApp.start());
        // With an empty phone, the click only raises a toast.
        l.findViewById(R.id.tv_obtain_code).performClick();
        assertEquals("请填写您的手机号码", TestApp.toast());
        // A seven-digit number is rejected as malformed, and the server records no code for it.
        type(l, R.id.et_login_phone, "1390000");
        l.findViewById(R.id.tv_obtain_code).performClick();
        assertEquals("请填写正确手机号码", TestApp.toast());
        assertNull(TestApp.server().lastCode("1390000"));
        assertFalse(l.findViewById(R.id.btn_login).isEnabled());
        String phone = "13900001003";
        type(l, R.id.et_login_phone, phone);
        l.findViewById(R.id.tv_obtain_code).performClick();
        assertTrue(TestApp.waitUntil(() -> TestApp.server().lastCode(phone) != null));
        // Picks whichever of two fixed codes differs from the issued one, so the code entered is
        // always wrong.
        type(l, R.id.et_check_code, TestApp.server().lastCode(phone).equals("000000") ? "111111" : "000000");
        l.findViewById(R.id.btn_login).performClick();
        // The refusal text arrives only after the server replies, hence the wait; afterwards the
        // activity must still be open and the session logged out.
        assertTrue(TestApp.waitUntil(() -> "验证码错误".equals(TestApp.toast())));
        assertFalse(l.isFinishing());
        assertFalse(UserSession.Companion.getInstance().isLogin());
    }
}
