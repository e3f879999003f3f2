package elsatra.com.autoinsurance;

import static org.junit.Assert.assertEquals;

import elsatra.com.autoinsurance.main.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void emptyAccountIsRefusedBeforeAnyRequest() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.findViewById(R.id.login).performClick();
        assertEquals("用户名或者密码不能为空", ShadowToast.getTextOfLatestToast());
    }
}
