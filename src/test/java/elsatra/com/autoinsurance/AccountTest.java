/*
 * Drives the register, find-password, change-mobile and change-password screens by typing into
 * fields and clicking. Each test then checks the toast, the next started screen, and whether a
 * later log-in succeeds. SMS codes are read back from the server with sentCode, so each flow types
 * the code the server actually issued. The refusal cases also check that the screen stayed open
 * and the account was left as it was.
 */
package elsatra.com.autoinsurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import elsatra.com.autoinsurance.main.ChangeMobileActivity;
import elsatra.com.autoinsurance.main.FindPassword;
import elsatra.com.autoinsurance.main.LoginActivity;
import elsatra.com.autoinsurance.main.ModifyPassword;
import elsatra.com.autoinsurance.main.RegisterActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Register, find password, change mobile and change password: each ends in a log-in that shows the change. */
public class AccountTest extends AppTestCase {
    private static final String NEW_MOBILE = "17712345678";

    /**
     * Checks the three signs of a finished flow: the given toast, LoginActivity as the next
     * started screen, and this screen finishing.
     */
    private void assertBackAtLogIn(Activity screen, String message) {
        assertEquals(message, toast());
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /** Asks for a code for the number in phoneId and types the code the SMS brought. */
    private void typeSentCode(Activity screen, int phoneId, String mobile) {
        type(screen, phoneId, mobile);
        click(screen, R.id.id_code_btn);
        type(screen, R.id.id_code, server.sentCode(mobile));
    }

    @Test
    public void registerWithTheSmsCodeThenLogIn() {
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        typeSentCode(register, R.id.phone_num, NEW_MOBILE);
        // Once a code is sent, the button becomes a 60-second countdown and cannot be clicked.
        // Idling the main looper for 61 seconds lets the countdown run out, which restores the
        // label and clickability.
        assertEquals("60s", text(register, R.id.id_code_btn));
        assertFalse(register.findViewById(R.id.id_code_btn).isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", text(register, R.id.id_code_btn));
        assertTrue(register.findViewById(R.id.id_code_btn).isClickable());

        type(register, R.id.new_psw, "abc123");
        click(register, R.id.register_btn);
        assertBackAtLogIn(register, "注册成功,请登录");
        assertNotNull(logIn(NEW_MOBILE, "abc123"));
    }

    @Test
    public void invalidMobileAndWrongSmsCodeAreRefused() {
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        type(register, R.id.phone_num, "12345678901");
        click(register, R.id.id_code_btn);
        assertEquals("您输入的手机号不合法", toast());
        // The refused number leaves no issued code on the server.
        assertNull(server.sentCode("12345678901"));

        typeSentCode(register, R.id.phone_num, NEW_MOBILE);
        // Overwrites the correct code, so the code is the only thing wrong.
        type(register, R.id.id_code, "wrong");
        type(register, R.id.new_psw, "abc123");
        click(register, R.id.register_btn);
        assertEquals("验证码错误", toast());
        assertFalse(register.isFinishing());
        // The refused registration must not have created the account.
        assertNull(logIn(NEW_MOBILE, "abc123"));
    }

    @Test
    public void findPasswordSetsANewOne() {
        FindPassword find = Robolectric.setupActivity(FindPassword.class);
        type(find, R.id.iphone_num, "18112345678");
        click(find, R.id.id_code_btn);
        // A code issued for this other number shows the button sends requests from this screen;
        // the flow then continues with MOBILE.
        assertNotNull(server.sentCode("18112345678"));
        typeSentCode(find, R.id.iphone_num, MOBILE);
        type(find, R.id.new_psw, "newpass");
        click(find, R.id.complete);
        assertBackAtLogIn(find, "密码设置成功,请登录");
        assertNotNull(logIn(MOBILE, "newpass"));
        // The old password must stop working, not only the new one start working.
        assertNull(logIn(MOBILE, PASSWORD));
    }

    @Test
    public void changeMobileMovesTheLogInToTheNewNumber() {
        logIn(MOBILE, PASSWORD);
        ChangeMobileActivity change = Robolectric.setupActivity(ChangeMobileActivity.class);
        typeSentCode(change, R.id.iphone_num2, NEW_MOBILE);
        click(change, R.id.complete);
        // This flow ends with the same message as the find-password flow.
        assertBackAtLogIn(change, "密码设置成功,请登录");
        assertNotNull(logIn(NEW_MOBILE, PASSWORD));
        assertNull(logIn(MOBILE, PASSWORD));
    }

    @Test
    public void changePasswordThenLogIn() {
        logIn(MOBILE, PASSWORD);
        ModifyPassword modify = Robolectric.setupActivity(ModifyPassword.class);
        type(modify, R.id.original_password, PASSWORD);
        type(modify, R.id.new_password, "newpass");
        type(modify, R.id.confirm_password, "newpass");
        click(modify, R.id.confirm);
        assertBackAtLogIn(modify, "修改成功,请重新登录");
        assertNotNull(logIn(MOBILE, "newpass"));
    }

    @Test
    public void differingNewPasswordsAndAWrongOldOneAreRefused() {
        logIn(MOBILE, PASSWORD);
        ModifyPassword modify = Robolectric.setupActivity(ModifyPassword.class);
        type(modify, R.id.original_password, PASSWORD);
        type(modify, R.id.new_password, "newpass");
        type(modify, R.id.confirm_password, "other");
        click(modify, R.id.confirm);
        assertEquals("两次输入的新密码不一样", toast());

        // Makes the two new passwords agree again, so the old password is the only remaining
        // error.
        type(modify, R.id.original_password, "wrong");
        type(modify, R.id.confirm_password, "newpass");
        click(modify, R.id.confirm);
        assertEquals("原密码错误", toast());
        assertFalse(modify.isFinishing());
        // Both refusals leave the stored password unchanged.
        assertNotNull(logIn(MOBILE, PASSWORD));
    }

    @Test
    public void anUnreachableServerShowsAnErrorInsteadOfCrashing() {
        // With the server stopped the request fails. The test only requires that some toast
        // appears and that the screen stays open.
        server.stop();
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        type(register, R.id.phone_num, NEW_MOBILE);
        click(register, R.id.register_btn);
        assertNotNull(toast());
        assertFalse(register.isFinishing());
    }
}
