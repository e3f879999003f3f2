/*
 * Each test starts from a home screen reached by a real log-in and follows the money screens: the
 * balance and income rows, the policy list, the blocked amount, and a withdrawal with its records.
 * Row contents are read through the adapters with AppTestCase.row. Success is judged by toasts and
 * by what the lists show afterwards.
 */
package elsatra.com.autoinsurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import elsatra.com.autoinsurance.bean.PolicyInfo;
import elsatra.com.autoinsurance.main.Balance;
import elsatra.com.autoinsurance.main.BlockBalances;
import elsatra.com.autoinsurance.main.Details;
import elsatra.com.autoinsurance.main.MainActivity;
import elsatra.com.autoinsurance.main.PolicyActivity;
import elsatra.com.autoinsurance.main.Withdrawals;
import elsatra.com.autoinsurance.main.WithdrawalsDetails;

import java.text.SimpleDateFormat;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Wallet, rebate income, blocked balance, policy list, withdrawal and its records. */
public class WalletTest extends AppTestCase {
    private MainActivity home;

    /**
     * JUnit runs AppTestCase's startServer first, so this log-in already talks to this test's
     * server.
     */
    @Before
    public void openHome() {
        home = open(MainActivity.class, logIn(MOBILE, PASSWORD));
    }

    private static int count(Activity screen, int listId) {
        return ((ListView) screen.findViewById(listId)).getAdapter().getCount();
    }

    /** Opens PolicyActivity from Home and the withdrawal screen of its first policy. */
    private Withdrawals openFirstPolicy() {
        PolicyActivity policies = openFrom(home, R.id.apply_to_money, PolicyActivity.class);
        ListView list = policies.findViewById(R.id.policy_lv);
        // Clicks row 0 through the ListView with a freshly built row view, then checks the policy
        // and uid that the withdrawal screen will receive.
        list.performItemClick(row(policies, R.id.policy_lv, 0), 0, 0);
        Intent intent = shadowOf(policies).getNextStartedActivity();
        assertEquals("P2016001", ((PolicyInfo) intent.getSerializableExtra("data")).getPolicy());
        assertEquals("1", intent.getStringExtra("uid"));
        return open(Withdrawals.class, intent);
    }

    @Test
    public void walletShowsTheBalanceAndPoliciesAndOpensTheIncomeList() {
        Balance wallet = openFrom(home, R.id.balance_layout, Balance.class);
        assertEquals("500.0", text(wallet, R.id.balance));
        assertEquals(2, count(wallet, R.id.policy_lv));
        View first = row(wallet, R.id.policy_lv, 0);
        assertEquals("保单号:P2016001", text(first, R.id.item_policy));
        assertEquals("300.00元", text(first, R.id.balance));
        assertEquals("车牌号:京A12345", text(first, R.id.plate_number));

        Details details = openFrom(wallet, R.id.balance_detail, Details.class);
        assertEquals(2, count(details, R.id.income_lv));
        View income = row(details, R.id.income_lv, 1);
        assertEquals("保单号:P2016002", text(income, R.id.item_policy));
        // The expected date is formatted from the same epoch milliseconds in the local time zone,
        // so the check holds wherever the test runs.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(1464739200000L), text(income, R.id.date));
        assertEquals("收入:80.00", text(income, R.id.income_amt));
        // The loading indicator is hidden once the list has loaded.
        assertEquals(View.GONE, details.findViewById(R.id.loading_layout).getVisibility());
    }

    @Test
    public void aFailedReloadKeepsThePolicyRowsTheListShows() {
        click(home, R.id.apply_to_money);
        ActivityController<PolicyActivity> policies =
                Robolectric.buildActivity(PolicyActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // Stopping the server after the first load makes the reload on resume fail.
        server.stop();
        policies.pause().resume();
        idle();
        ListView list = policies.get().findViewById(R.id.policy_lv);
        // A forced 480×800 layout makes the ListView create its child views. Two children mean the
        // rows from the first load survived the failed reload.
        list.requestLayout();
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getChildCount());
    }

    @Test
    public void blockedBalanceShowsTheAmountFromHome() {
        BlockBalances blocked = openFrom(home, R.id.blocked_balances_layout, BlockBalances.class);
        assertEquals("冻结余额", text(blocked, R.id.title_middle_text));
        assertEquals("150.0", text(blocked, R.id.blocked_balances));
    }

    @Test
    public void withdrawalLowersThePolicyBalanceAndAppearsInTheRecords() {
        Withdrawals withdraw = openFirstPolicy();
        // The hint offers the first policy's whole balance, 300.0, as the upper limit.
        assertEquals("最高可提取现金300.0", ((EditText) withdraw.findViewById(R.id.withdrawals)).getHint().toString());
        type(withdraw, R.id.withdrawals, "50");
        click(withdraw, R.id.confirm);
        assertEquals("提现成功", toast());
        assertTrue(withdraw.isFinishing());

        PolicyActivity policies = open(PolicyActivity.class, new Intent());
        // Taking 50 from 300.00 leaves 250.00 on the policy's row.
        assertEquals("250.00元", text(row(policies, R.id.policy_lv, 0), R.id.balance));
        WithdrawalsDetails records = openFrom(home, R.id.detail, WithdrawalsDetails.class);
        assertEquals(1, count(records, R.id.income_lv));
        View record = row(records, R.id.income_lv, 0);
        assertEquals("保单号:P2016001", text(record, R.id.item_policy));
        assertEquals("提现金额:50.00", text(record, R.id.income_amt));
    }

    @Test
    public void overBalanceAndZeroWithdrawalsAreRefused() {
        Withdrawals withdraw = openFirstPolicy();
        // Half a unit over the 300.0 balance is refused with one message, and zero is refused with
        // a different one.
        type(withdraw, R.id.withdrawals, "300.5");
        click(withdraw, R.id.confirm);
        assertEquals("提取現金不足", toast());

        type(withdraw, R.id.withdrawals, "0");
        click(withdraw, R.id.confirm);
        assertEquals("提现金额无效或余额不足", toast());
        assertFalse(withdraw.isFinishing());

        WithdrawalsDetails records = openFrom(home, R.id.detail, WithdrawalsDetails.class);
        // Neither refused attempt created a withdrawal record.
        assertEquals(0, count(records, R.id.income_lv));
    }
}
