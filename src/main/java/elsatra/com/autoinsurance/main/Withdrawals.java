/*
 * Lets the user withdraw cash from one policy's balance. The policy and user id come from the
 * launching Intent; `onCreate` then binds the views and sets up the title, the hint and the
 * listeners. When confirm is tapped, the typed amount is checked against the balance. If it
 * passes, a background task posts uid, sid and amount through `WebService.withdrawals`. On the
 * main thread the task shows the server message and closes the screen only on success.
 */
package elsatra.com.autoinsurance.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import elsatra.com.autoinsurance.R;
import elsatra.com.autoinsurance.bean.BaseActivity;
import elsatra.com.autoinsurance.bean.PolicyInfo;
import elsatra.com.autoinsurance.webservice.WebService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Withdrawals extends BaseActivity implements View.OnClickListener,View.OnTouchListener{
    private ImageButton back,details;
    private EditText withdrawals_edit;
    private TextView titleMiddleText;
    private Button confirm;
    /**
     * Parsed once from the policy's balance string in `initIntent`; it is both the upper limit for
     * a withdrawal and the value shown in the input hint.
     */
    private float balance;
    private String uid;
    /**
     * Written on the main thread by each click and read by the background task of that click; the
     * comparison with `balance` unboxes it.
     */
    private Float cash_account;
    private String sid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdrawals_layout);
        // The order matters: `addListener` builds its hint from `balance` and needs the views
        // bound by `findById`, so both must run first.
        initIntent();
        findById();
        addListener();
    }

    private void initIntent() {
        Intent intent = getIntent();
        PolicyInfo policyInfo = (PolicyInfo) intent.getSerializableExtra("data");
        // `getBalance` must hold a decimal string such as "120.5"; a non-numeric value makes
        // `parseFloat` throw out of `onCreate`.
        balance = Float.parseFloat(policyInfo.getBalance());
        uid = intent.getStringExtra("uid");
        sid = policyInfo.getPolicy();
    }

    private void addListener() {
        back.setOnTouchListener(this);
        details.setVisibility(View.INVISIBLE);
        titleMiddleText.setText("提现");
        confirm.setOnClickListener(this);
        withdrawals_edit.setHint("最高可提取现金"+balance);
    }

    private void findById() {
        back = findViewById(R.id.back_ib);
        details = findViewById(R.id.detail);
        titleMiddleText = findViewById(R.id.title_middle_text);
        withdrawals_edit = findViewById(R.id.withdrawals);
        confirm = findViewById(R.id.confirm);
    }

    @Override
    public void onClick(View v) {
        try {
            // A blank or non-numeric entry returns here silently, so no toast appears and no
            // request is sent.
            cash_account=Float.parseFloat(withdrawals_edit.getText().toString());
        } catch (NumberFormatException e) {
            // empty or non-numeric amount
            return;
        }
        // An amount equal to the balance is allowed: with balance 100.5, an entry of "100.5" goes
        // on to the request, while "100.6" only shows the toast.
        if(cash_account > balance){
            Toast.makeText(this, "提取現金不足", Toast.LENGTH_SHORT).show();
        }else{
            new AsyncTask<Void,Void,Integer>() {
                private ProgressDialog dialog;
                private int returnCode;
                private String msg;
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    dialog = new ProgressDialog(Withdrawals.this);
                    dialog.setMessage("正在修改密码");
                    dialog.setTitle("请稍后");
                    dialog.show();

                }

                @Override
                protected Integer doInBackground(Void... param) {
                    Map<String,String> params = new HashMap<String,String>();
                    params.put("uid",uid);
                    params.put("sid",sid);
                    // Float concatenation sends Java's float text form, so an entry of "50" is
                    // posted as "50.0".
                    params.put("cash_account",cash_account+"");
                    String info = WebService.withdrawals(params);
                    try {
                        JSONObject jsonObject = new JSONObject(info);
                        int status = jsonObject.optInt("status");
                        msg = jsonObject.optString("msg");
                        // Status 0 maps to code 0, which shows the message and keeps the screen
                        // open. Any other status, including a missing field read as 0 by `optInt`,
                        // is decided here; non-zero maps to code 1, which shows the message and
                        // finishes.
                        if(status == 0){
                            returnCode = 0;
                        }else{
                            returnCode = 1;
                        }
                    } catch (JSONException e) {
                        // A response that is not valid JSON joins the status-zero path, and the
                        // parser's message is what the toast shows.
                        returnCode = 0;
                        msg = e.getMessage();
                    }
                    return returnCode;
                }

                @Override
                protected void onPostExecute(Integer integer) {
                    super.onPostExecute(integer);
                    if(dialog != null){
                        dialog.dismiss();
                    }
                    switch (integer){
                        case 0:
                            Toast.makeText(Withdrawals.this, msg, Toast.LENGTH_SHORT).show();
                            break;
                        case 1:
                            Toast.makeText(Withdrawals.this, msg, Toast.LENGTH_SHORT).show();
                            finish();
                            break;
                        default:
                            break;
                    }
                }
            }.execute();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch event on the back button, including the first finger-down, closes the screen;
        // returning true consumes the rest of the gesture.
        finish();
        return true;
    }
}
