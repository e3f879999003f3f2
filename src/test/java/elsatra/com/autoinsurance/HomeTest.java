/*
 * Logs in with the seeded account and walks the home, my-information and settings screens. It
 * checks what each screen shows, which screen each click starts, and the extras passed along.
 * Edits travel back through the real result path, and log-out is judged by which screens end up
 * finishing. The version check calls WebService directly on the test thread.
 */
package elsatra.com.autoinsurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;
import android.widget.ViewFlipper;

import elsatra.com.autoinsurance.main.Balance;
import elsatra.com.autoinsurance.main.BlockBalances;
import elsatra.com.autoinsurance.main.ChangeMobileActivity;
import elsatra.com.autoinsurance.main.LoginActivity;
import elsatra.com.autoinsurance.main.MainActivity;
import elsatra.com.autoinsurance.main.ModifyDataActivity;
import elsatra.com.autoinsurance.main.ModifyPassword;
import elsatra.com.autoinsurance.main.MyInfoActivity;
import elsatra.com.autoinsurance.main.PolicyActivity;
import elsatra.com.autoinsurance.main.Setting;
import elsatra.com.autoinsurance.main.WithdrawalsDetails;
import elsatra.com.autoinsurance.webservice.WebService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Home, my information, settings with log-out, and the approved version. */
public class HomeTest extends AppTestCase {

    /**
     * Clicks a view, asserts which screen it started, and returns the Intent so its extras can be
     * checked. Each call consumes the next started Intent, so consecutive calls each see their own
     * click.
     */
    private static Intent started(Activity from, int id, Class<?> screen) {
        click(from, id);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void homeShowsTheUserCentreAndOpensEachScreen() {
        // The Intent returned by logIn is the one LoginActivity started, so home opens as it would
        // after a real log-in.
        MainActivity home = open(MainActivity.class, logIn(MOBILE, PASSWORD));
        assertEquals("张三", text(home, R.id.name));
        assertEquals("张三", text(home, R.id.title_middle_text));
        assertEquals("500.0", text(home, R.id.balance));
        assertEquals("150.0", text(home, R.id.blocked_balances));

        ViewFlipper banner = home.findViewById(R.id.view_flipper);
        assertEquals(3, banner.getChildCount());
        // The right arrow moves the banner from child 0 to child 1, and the left arrow moves it
        // back to 0.
        click(home, R.id.slip_to_right_btn);
        assertEquals(1, banner.getDisplayedChild());
        click(home, R.id.slip_to_left_btn);
        assertEquals(0, banner.getDisplayedChild());

        assertEquals("1", started(home, R.id.info_layout, MyInfoActivity.class).getStringExtra("uid"));
        assertEquals("500.0", started(home, R.id.balance_layout, Balance.class).getStringExtra("balance"));
        assertEquals("150.0", started(home, R.id.blocked_balances_layout, BlockBalances.class).getStringExtra("blocked_balance"));
        started(home, R.id.apply_to_money, PolicyActivity.class);
        assertEquals("1", started(home, R.id.detail, WithdrawalsDetails.class).getStringExtra("uid"));
        started(home, R.id.setting, Setting.class);

        home.onBackPressed();
        // A single back press only shows a warning toast.
        assertEquals("再点击一次退出程序", toast());
    }

    @Test
    public void myInformationLoadsAndSavesAnEditedField() {
        MainActivity home = open(MainActivity.class, logIn(MOBILE, PASSWORD));
        MyInfoActivity info = openFrom(home, R.id.info_layout, MyInfoActivity.class);
        assertEquals("张三", text(info, R.id.real_name));
        assertEquals("男", text(info, R.id.sex));
        assertEquals("110101199001011234", text(info, R.id.id_card));
        assertEquals("北京市朝阳区建国路1号", text(info, R.id.address));

        Intent edit = started(info, R.id.name_layout, ModifyDataActivity.class);
        ModifyDataActivity modify = open(ModifyDataActivity.class, edit);
        assertEquals("真实姓名", text(modify, R.id.title_middle_text));
        assertEquals("张三", text(modify, R.id.edit_text));
        type(modify, R.id.edit_text, "李四");
        click(modify, R.id.title_right_text);
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
        // Delivers the edit's result to MyInfoActivity as though ModifyDataActivity had returned,
        // reaching onActivityResult with the request code that started the edit. idle then applies
        // the save.
        shadowOf(info).receiveResult(edit, Activity.RESULT_OK, shadowOf(modify).getResultIntent());
        idle();
        assertEquals("李四", text(info, R.id.real_name));
        // The other fields stay as loaded, since saveInfo re-sends them unchanged.
        assertEquals("男", text(info, R.id.sex));

        // A new home screen opened without log-in extras shows the saved name as well.
        assertEquals("李四", text(open(MainActivity.class, new Intent()), R.id.name));
    }

    @Test
    public void settingsShowTheMobileAndLogOutClosesEveryScreen() {
        MainActivity home = open(MainActivity.class, logIn(MOBILE, PASSWORD));
        Setting setting = openFrom(home, R.id.setting, Setting.class);
        assertEquals(MOBILE, text(setting, R.id.phone));
        started(setting, R.id.phone_layout, ChangeMobileActivity.class);
        started(setting, R.id.modify_password_layout, ModifyPassword.class);

        click(setting, R.id.exit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您确定要退出吗？", ((TextView) dialog.findViewById(R.id.dialog_message)).getText());
        // The positive button only closes the dialog, and home stays open.
        dialog.findViewById(R.id.positive_btn).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        click(setting, R.id.exit);
        // The negative button logs out: both home and settings finish, and LoginActivity is
        // started.
        ShadowDialog.getLatestDialog().findViewById(R.id.negative_btn).performClick();
        assertTrue(home.isFinishing());
        assertTrue(setting.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateApkGivesTheApprovedVersion() throws Exception {
        // Runs on the test thread without any screen and checks the update reply directly.
        JSONObject reply = new JSONObject(WebService.updateApk());
        assertEquals(1, reply.getInt("status"));
        assertEquals("1.0.1", reply.getString("version"));
    }
}
