/*
 * Registers a new account by phone number. The verification-code button first checks the number
 * against a mobile-number pattern, then requests an SMS on a background task and locks itself for
 * a 60-second countdown. The "sms_code" from that reply is stored and later sent along with the
 * typed code, phone number and password when registering. Both requests read fields written on the
 * UI thread. A registration reply with a non-zero status moves to the login screen; status 0 or an
 * unparsable reply shows a message.
 */
package elsatra.com.autoinsurance.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class RegisterActivity extends  BaseActivity implements View.OnClickListener{
    private Button titleLeftText;
    private Button titleRightText;
    private TextView titleMiddleText;
    private EditText userName;
    private EditText idCode;
    private Button getIdCodeBtn;
    private EditText newPsw;
    private Button registerBtn;
    private TextView haveAccount;
    /**
     * Written from the phone field before either request is started, and read by both background
     * tasks.
     */
    private String username;
    private String id_code;
    private String new_psw;
    /**
     * Set only by a successful code request. It stays null if registration is attempted before a
     * code has arrived, and HashMap accepts that null value.
     */
    private String sms_code;
    /**
     * Kept in a field so that onDestroy can cancel a countdown that is still running.
     */
    private CountDownTimer count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        findById();
        initData();
        addListener();
    }

    private void initData() {
        titleMiddleText.setText("注册");
        titleRightText.setVisibility(View.INVISIBLE);
    }

    private void addListener() {
        titleLeftText.setOnClickListener(this);
        getIdCodeBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        haveAccount.setOnClickListener(this);
    }

    private void findById() {
        titleLeftText = findViewById(R.id.title_left_text);
        titleRightText = findViewById(R.id.title_right_text);
        titleMiddleText = findViewById(R.id.title_middle_text);
        userName = findViewById(R.id.phone_num);
        idCode = findViewById(R.id.id_code);
        newPsw = findViewById(R.id.new_psw);
        getIdCodeBtn = findViewById(R.id.id_code_btn);
        registerBtn = findViewById(R.id.register_btn);
        haveAccount = findViewById(R.id.have_account);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_code_btn :
                username = userName.getText().toString();
                // The number is validated only before a code is requested.
                Boolean isMobile = isMobileNO(username);
                if (!isMobile) {
                    Toast.makeText(this, "您输入的手机号不合法", Toast.LENGTH_SHORT).show();
                }
                else {
                    sendMessage();
                }
                break;
            case R.id.title_left_text :
                finish();
                break;
            case R.id.register_btn :
                // The phone field is read again here, so its current contents are what get sent
                // with the registration.
                username = userName.getText().toString();
                id_code = idCode.getText().toString();
                new_psw = newPsw.getText().toString();
                register();
                break;
            case R.id.have_account :
                Intent intent = new Intent(this,LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            default:break;
        }
    }

    private void register() {
        new AsyncTask<Void,Void,Integer>(){

            ProgressDialog dialog;

            protected void onPreExecute() {
                super.onPreExecute();
                dialog = new ProgressDialog(RegisterActivity.this);
                dialog.setMessage("正在确认注册信息");
                dialog.setTitle("请稍后");
                dialog.show();
            }

            String msg;
            protected Integer doInBackground(Void... params) {
                Map<String,String> map = new HashMap<>();
                map.put("username",username);
                map.put("upwd",new_psw);
                // sms_code is the value the server issued through sendMessage, while code is what
                // the user typed; both are sent.
                map.put("sms_code",sms_code);
                map.put("code",id_code);
                String info = WebService.register(map);
                Log.i("registerInfo",info);
                int returnCode;
                try {
                    JSONObject jsonObject = new JSONObject(info);
                    // optInt gives 0 for a missing status, so that reply counts as a failure.
                    int status = jsonObject.optInt("status");
                    msg = jsonObject.optString("msg");
                    if(status == 0){
                        returnCode = 0;
                    }else {
                        returnCode = 1;
                    }
                } catch (JSONException e) {
                    // A malformed reply is treated as a failure, and the parser's message is
                    // shown.
                    returnCode = 0;
                    msg = e.getMessage();
                }
                return returnCode;
            }

            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                if (dialog != null) {
                    dialog.dismiss();
                }

                switch (integer){
                    case 0 :
                        Toast.makeText(RegisterActivity.this,msg,Toast.LENGTH_SHORT).show();
                        break;
                    case 1 :
                        Toast.makeText(RegisterActivity.this,"注册成功,请登录",Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(RegisterActivity.this,LoginActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                    default:break;
                }
            }
        }.execute();
    }

    private void sendMessage() {
        new AsyncTask<Void,Void,Integer>(){

            String msg;
            // Only failures are reported to the user; on success, the only effect is the stored
            // sms_code.
            protected Integer doInBackground(Void... params) {
                Map<String,String> map = new HashMap<>();
                map.put("username",username);
                String info = WebService.sendMessage(map);
                int returnCode;
                try {
                    JSONObject jsonObject = new JSONObject(info);
                    int status = jsonObject.optInt("status");
                    msg = jsonObject.optString("msg");
                    if(status == 0){
                        returnCode = 0;
                    }else {
                        returnCode = 1;
                        sms_code = jsonObject.optString("sms_code");
                    }
                } catch (JSONException e) {
                    returnCode = 0;
                    msg = e.getMessage();
                }
                return returnCode;
            }

            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                switch (integer){
                    case 0 :
                        Toast.makeText(RegisterActivity.this,msg,Toast.LENGTH_SHORT).show();
                        break;
                    default:break;
                }
            }
        }.execute();
        // The button is locked and the countdown starts as soon as the request is queued, without
        // waiting for the reply, so even a failed send blocks another request for 60 seconds.
        getIdCodeBtn.setClickable(false);
        // 60000 ms in total with a 1000 ms tick, so the label counts down in whole seconds. For
        // example, 59500 ms remaining shows "59s" because of integer division.
        count=new CountDownTimer(60000, 1000) {

            //执行时调用的方法
            public void onTick(long millisUntilFinished) {

                getIdCodeBtn.setText(millisUntilFinished/1000+"s");
            }
            //结束时调用的方法
            public void onFinish() {
                // Once the minute has passed, the button is re-enabled and its label and white
                // text are restored.
                getIdCodeBtn.setClickable(true);
                getIdCodeBtn.setText("获取验证码");
                getIdCodeBtn.setTextColor(Color.parseColor("#ffffff"));
            }
        };

        count.start();
    }

    public boolean isMobileNO(String mobiles) {
        // Matches exactly eleven digits: a 1, then a digit from 3 to 9, then nine more digits.
        // After 15, the next digit may be any digit except 4, because [^4,\D] excludes 4, the
        // comma and non-digits. Example: "13812345678" matches and "15412345678" does not; a
        // ten-digit string fails because matches() requires the whole input to match.
        Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // count is null if a code was never requested.
        if (count != null) {
            count.cancel();
        }
    }
}
