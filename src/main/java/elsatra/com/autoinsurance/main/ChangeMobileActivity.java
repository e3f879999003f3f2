/*
 * Lets the logged-in user switch to a new phone number in two steps. The code button checks the
 * typed number against a mobile pattern, asks the server to send a verification code, keeps the
 * sms_code the server returns and locks itself for a 60-second countdown. The confirm button later
 * posts the uid, the new number, the stored sms_code and the typed code; on success it opens
 * LoginActivity and closes this screen. Both requests run in AsyncTasks and share username and
 * sms_code through fields.
 */
package elsatra.com.autoinsurance.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import elsatra.com.autoinsurance.R;
import elsatra.com.autoinsurance.bean.BaseActivity;
import elsatra.com.autoinsurance.webservice.WebService;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeMobileActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    private ImageButton back;
    private ImageButton details;
    private TextView titleMiddleText;
    private EditText phone;
    private EditText id_code;
    private Button idCodeBtn;
    private Button confirm;

    private SharedPreferences pref_userInfo;
    private String uid;
    /**
     * Read from the phone field on each click, so each request uses whatever number was typed at
     * that moment.
     */
    private String username;
    /**
     * Stays null until a sendMessage reply with a non-zero status arrives; confirmInfo sends
     * whatever value it holds at that time.
     */
    private String sms_code;
    private String code;
    /**
     * Kept in a field so onDestroy can cancel the countdown.
     */
    private CountDownTimer count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_mobile);
        findById();
        addListener();
    }

    private void addListener() {
        // Back uses a touch listener rather than a click listener, so onTouch fires on the first
        // event of a press.
        back.setOnTouchListener(this);
        details.setVisibility(View.INVISIBLE);
        titleMiddleText.setText("更换手机号");
        idCodeBtn.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }

    private void findById() {
        back = findViewById(R.id.back_ib);
        details = findViewById(R.id.detail);
        titleMiddleText = findViewById(R.id.title_middle_text);
        phone = findViewById(R.id.iphone_num2);
        id_code = findViewById(R.id.id_code);
        idCodeBtn = findViewById(R.id.id_code_btn);
        confirm = findViewById(R.id.complete);
        pref_userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
        //uid贯穿
        uid = pref_userInfo.getString("uid", "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_code_btn:
                username = phone.getText().toString();
                Boolean isMobile = isMobileNO(username);
                if (!isMobile) {
                    Toast.makeText(this, "您输入的手机号不合法", Toast.LENGTH_SHORT).show();
                } else {
                    sendMessage();
                }
                break;
            case R.id.complete:
                // Confirm does no format check; the typed number and code go to the server as
                // entered.
                username = phone.getText().toString();
                code = id_code.getText().toString();
                confirmInfo();
                break;
        }
    }

    private void confirmInfo() {
        new AsyncTask<Void, Void, Integer>() {
            ProgressDialog dialog;
            String msg;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = new ProgressDialog(ChangeMobileActivity.this);
                dialog.setMessage("正在确认修改信息");
                dialog.setTitle("请稍后");
                dialog.show();
            }

            @Override
            protected Integer doInBackground(Void... params) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid",uid);
                map.put("mobile", username);
                map.put("sms_code", sms_code);
                map.put("code", code);
                String info = WebService.changeMobile(map);
                Log.i("registerInfo", info);
                int returnCode;
                try {
                    JSONObject jsonObject = new JSONObject(info);
                    int status = jsonObject.optInt("status");
                    msg = jsonObject.optString("msg");
                    // Same status rule as sendMessage: 0, or a missing status, is failure and
                    // shows msg; any other value is success.
                    if (status == 0) {
                        returnCode = 0;
                    } else {
                        returnCode = 1;
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed is treated as failure, with the parser's
                    // message shown.
                    returnCode = 0;
                    msg = e.getMessage();
                }
                return returnCode;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                if (dialog != null) {
                    dialog.dismiss();
                }
                switch (integer) {
                    case 0:
                        Toast.makeText(ChangeMobileActivity.this, msg, Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        Toast.makeText(ChangeMobileActivity.this, "密码设置成功,请登录", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(ChangeMobileActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                }
            }
        }.execute();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Finishes on whichever event arrives first, normally ACTION_DOWN, and returns true to
        // consume it.
        finish();
        return true;
    }

    public boolean isMobileNO(String mobiles) {
        // Requires exactly 11 digits: 13, 14 or 16 to 19 followed by any digit, or 15 followed by
        // any digit except 4, then eight more digits. For example 13812345678 matches and
        // 15412345678 fails, and a 12-digit string also fails because matches() must cover the
        // whole input.
        Pattern p = Pattern
                .compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    private void sendMessage() {
        //发送验证码
        new AsyncTask<Void, Void, Integer>() {
            String msg;
            @Override
            protected Integer doInBackground(Void... params) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("username", username);
                String info = WebService.sendMessage(map);
                int returnCode;
                try {
                    JSONObject jsonObject = new JSONObject(info);
                    int status = jsonObject.optInt("status");
                    msg = jsonObject.optString("msg");
                    if (status == 0) {
                        returnCode = 0;
                    } else {
                        returnCode = 1;
                        // Saved only on success; a failed request leaves any earlier sms_code in
                        // place.
                        sms_code = jsonObject.optString("sms_code");
                    }
                } catch (JSONException e) {
                    returnCode = 0;
                    msg = e.getMessage();
                }
                return returnCode;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);

                // Only failure is reported here; on success the running countdown is the only
                // feedback.
                switch (integer) {
                    case 0:
                        Toast.makeText(ChangeMobileActivity.this, msg, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }.execute();
        // Runs right after execute() on the UI thread, so the button locks whether or not the
        // request later succeeds.
        idCodeBtn.setClickable(false);
        //发送验证码倒计时60秒，60秒过后按钮重新激活
        count = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Integer division truncates, so 42700 ms left shows "42s".
                idCodeBtn.setText(millisUntilFinished / 1000 + "s");

            }

            @Override
            public void onFinish() {
                // Only here does the button become clickable again, 60 seconds after the send.
                idCodeBtn.setClickable(true);
                idCodeBtn.setText("获取验证码");
                idCodeBtn.setTextColor(Color.parseColor("#ffffff"));

            }
        };

        count.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from writing to the button of a destroyed screen.
        if (count != null) {
            count.cancel();
        }
    }
}
