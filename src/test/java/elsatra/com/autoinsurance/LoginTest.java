/*
 * Checks the log-in screen's refusals and, on success, what it stores and how the remembered
 * password refills a new log-in screen.
 */
package elsatra.com.autoinsurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import elsatra.com.autoinsurance.main.LoginActivity;
import elsatra.com.autoinsurance.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTestCase {

    @Test
    public void emptyAccountIsRefusedBeforeAnyRequest() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // The click is made with nothing typed and without idling, so the toast must come from a
        // check made before any request.
        activity.findViewById(R.id.login).performClick();
        assertEquals("用户名或者密码不能为空", toast());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        // A refused log-in starts no screen, and the toast carries the server's own message.
        assertNull(logIn(MOBILE, "654321"));
        assertEquals("用户名或密码错误", toast());
    }

    @Test
    public void logInStoresTheUserRemembersThePasswordAndOpensHome() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.account, MOBILE);
        type(login, R.id.psw, PASSWORD);
        // Ticks the remember box before logging in; the assertions below read it back from the
        // default SharedPreferences.
        click(login, R.id.check_box);
        click(login, R.id.login);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        Context context = RuntimeEnvironment.getApplication();
        // The uid, real name and mobile are saved in the private userInfo preferences.
        SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        assertEquals("1", userInfo.getString("uid", ""));
        assertEquals("张三", userInfo.getString("urealname", ""));
        assertEquals(MOBILE, userInfo.getString("mobile", ""));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("remember_password", false));

        // A new log-in screen fills both fields from the remembered values.
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        assertEquals(MOBILE, text(again, R.id.account));
        assertEquals(PASSWORD, text(again, R.id.psw));
    }
}
