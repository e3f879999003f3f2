/*
 * Shows a withdrawable balance passed from the previous page and a list of the user's policies
 * fetched from the server. onCreate looks up views and loads the uid from the userInfo
 * preferences, then fills the balance text from the intent, wires the buttons and starts a
 * background request. The request builds PolicyInfo rows off the UI thread and, on success, swaps
 * them into the list the adapter shares. The detail button opens Details and hands it the same
 * uid.
 */
package elsatra.com.autoinsurance.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import elsatra.com.autoinsurance.R;
import elsatra.com.autoinsurance.adapter.PolicyAdapter;
import elsatra.com.autoinsurance.bean.BaseActivity;
import elsatra.com.autoinsurance.bean.PolicyInfo;
import elsatra.com.autoinsurance.webservice.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包页面可提现
 */
public class Balance extends BaseActivity implements View.OnClickListener {
    private ImageButton back;
    //根据余额页面传值得到余额数额
    String balance_account;
    private ImageButton detail;
    private TextView balance;
    private ListView listView;
    private PolicyAdapter adapter;

    private SharedPreferences pref;
    private String uid;
    /**
     * Shared by reference with the adapter and assigned only once, in findById; later updates
     * change its contents so the adapter keeps seeing it.
     */
    private List<PolicyInfo> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.balance_layout);
        // findById must run before initIntent, which writes into the balance view it looks up, and
        // before initData, whose callback touches list and adapter.
        findById();
        initIntent();
        addListener();
        initData();
    }

    /**
     * Copies the balance extra into the balance view; the extra is null if the caller sent none.
     */
    private void initIntent() {
        //接收从上页传送的参数
        balance_account = getIntent().getStringExtra("balance");
        balance.setText(balance_account);
    }

    private void addListener() {
        back.setOnClickListener(this);
        detail.setOnClickListener(this);
    }

    private void findById() {
        back = findViewById(R.id.back_ib);
        detail = findViewById(R.id.balance_detail);
        balance = findViewById(R.id.balance);
        listView = findViewById(R.id.policy_lv);
        pref = getSharedPreferences("userInfo", MODE_PRIVATE);
        // Falls back to an empty string when no uid was saved, and that value is still sent to the
        // server.
        uid = pref.getString("uid", "");
        list = new ArrayList<>();
        adapter = new PolicyAdapter(this, list);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ib:
                finish();
                break;
            //查看提现详情页
            case R.id.balance_detail:
                Intent intent = new Intent(Balance.this, Details.class);
                intent.putExtra("uid", uid);
                startActivity(intent);
                break;
        }
    }

    private void initData() {
        new AsyncTask<Void, Void, Integer>() {

            private int returnCode;
            private String msg;
            private ProgressDialog dialog;
            // Filled on the background thread and copied into the shared list only in
            // onPostExecute, so the adapter's data is changed on the UI thread alone.
            private List<PolicyInfo> result = new ArrayList<>();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = new ProgressDialog(Balance.this);
                dialog.setMessage("正在修改密码");
                dialog.setTitle("请稍后");
                dialog.show();
            }

            @Override
            protected Integer doInBackground(Void... param) {
                Map<String, String> params = new HashMap<>();
                params.put("uid", uid);
                String info = WebService.getPolicyList(params);
                try {
                    JSONObject jsonObject = new JSONObject(info);
                    // optInt yields 0 when status is absent, so a reply without it takes the
                    // failure path; any non-zero status counts as success.
                    int status = jsonObject.optInt("status");
                    msg = jsonObject.optString("msg");
                    if (status == 0) {
                        returnCode = 0;
                    } else {
                        returnCode = 1;
                        JSONArray jsonArray = jsonObject.optJSONArray("list_ins");
                        int len = jsonArray.length();
                        for (int i = 0; i < len; i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            //            "sid": 保单号,
                            //            "cash_account": 余额
                            //            保单号，
                            String policyNum = jsonObject.optString("sid");
                            //            余额
                            String balance = jsonObject.optString("cash_account");
                            //            车牌号，
                            String car_no = jsonObject.optString("car_no");
                            // Arguments follow PolicyInfo's constructor order: policy number, then
                            // plate, then balance.
                            PolicyInfo policyInfo = new PolicyInfo(policyNum, car_no, balance);
                            result.add(policyInfo);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply reuses the failure code and shows the parser's message in
                    // place of the server's.
                    returnCode = 0;
                    msg = e.getMessage();
                }
                return returnCode;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                // The dialog is dismissed before either outcome is handled, so it closes on
                // failure and on success alike.
                if (dialog != null) {
                    dialog.dismiss();
                }
                switch (integer) {
                    case 0:
                        Toast.makeText(Balance.this, msg, Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        //清除list数据，换上新数据后刷新
                        list.clear();
                        list.addAll(result);
                        // Changing the list in place keeps the adapter's reference valid;
                        // notifyDataSetChanged then makes the ListView query getCount and getView
                        // again.
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        }.execute();
    }
}
