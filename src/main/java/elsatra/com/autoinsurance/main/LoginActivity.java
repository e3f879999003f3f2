/*
 * Handles sign-in. Credentials are posted on a background thread, and on success the returned
 * profile is stored and MainActivity opens. It uses two preference stores: the default preferences
 * hold the remember-password flag and credentials, and the private "userInfo" file holds the
 * profile fields. MainActivity reads uid from that file to load the account. The title buttons
 * cancel the screen or open registration, and the forgot-password button opens FindPassword.
 */
package elsatra.com.autoinsurance.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import elsatra.com.autoinsurance.R;
import elsatra.com.autoinsurance.bean.BaseActivity;
import elsatra.com.autoinsurance.webservice.WebService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private Button titleLeftText;
    private Button titleRightText;
    private EditText userName;
    private EditText passWord;
    private Button login;
    private Button forgotPsw;
    private CheckBox checkBox;
    /**
     * Default preferences holding only the remember-password flag and the saved username and
     * password.
     */
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    /**
     * Profile data written on successful login. Other screens read uid from this same "userInfo"
     * file.
     */
    private SharedPreferences pref_userInfo;
    private SharedPreferences.Editor editor_userInfo;
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login);
        findById();
        initData();
        addListener();
    }

    private void addListener() {

        login.setOnClickListener(this);
        forgotPsw.setOnClickListener(this);
        titleLeftText.setOnClickListener(this);
        titleRightText.setOnClickListener(this);
    }

    private void initData() {

        titleLeftText.setText("取消");
        titleRightText.setText("注册");
    }

    private void findById() {
        titleLeftText = findViewById(R.id.title_left_text);
        titleRightText = findViewById(R.id.title_right_text);
        userName = findViewById(R.id.account);
        passWord = findViewById(R.id.psw);
        login = findViewById(R.id.login);
        forgotPsw = findViewById(R.id.forget_psw);
        checkBox = findViewById(R.id.check_box);
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        pref_userInfo = getSharedPreferences("userInfo",MODE_PRIVATE);
        editor_userInfo = pref_userInfo.edit();
        editor = pref.edit();
        // Both editors are created above, before any click, because the login task writes through
        // them later. A stored remember flag fills the fields and ticks the box, so the user only
        // has to tap login.
        boolean isRemember = pref.getBoolean("remember_password", false);
        if (isRemember) {
            String account = pref.getString("username", "");
            String pass = pref.getString("password", "");
            userName.setText(account);
            passWord.setText(pass);
            checkBox.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                loginServer();
                break;
            case R.id.forget_psw:
                // The intent declared in this case is reused by the title_right_text case below,
                // because every case of a switch shares one scope.
                Intent intent = new Intent(this,FindPassword.class);
                startActivity(intent);
                break;
            case R.id.title_left_text:
                finish();
                break;
            case R.id.title_right_text:
                intent = new Intent(this,RegisterActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void loginServer() {
        // Both values are captured as finals at click time, so the task sends and stores exactly
        // what was typed, even if the fields are edited while it runs.
        final String username = userName.getText().toString();
        final String password = passWord.getText().toString();
        Toast toast = Toast.makeText(LoginActivity.this,"",Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,0,0);
        // Only exactly empty strings are rejected. Whitespace-only input still goes to the server.
        if (username.equals("") || password.equals("")) {
            toast.setText("用户名或者密码不能为空");


            toast.show();
        } else {
            new AsyncTask<Void, Void, Integer>() {

                String msg;
                ProgressDialog dialog;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    dialog = new ProgressDialog(LoginActivity.this);
                    dialog.setTitle("请稍等");
                    dialog.setMessage("正在登录...");
                    // Not cancelable, so the user cannot dismiss the dialog while the request is
                    // in flight.
                    dialog.setCancelable(false);
                    dialog.show();
                }

                @Override
                protected Integer doInBackground(Void... params) {

                    int returnCode;

                    Map<String, String> map = new HashMap<>();
                    map.put("username", username);
                    map.put("upwd", password);
                    String info = WebService.login(map);

                    try {
                        JSONObject jsonObject = new JSONObject(info);
                        Log.i("data",jsonObject.toString());
                        int status = jsonObject.optInt("status");
                        msg = jsonObject.optString("msg");
                        // A missing or non-numeric status reads as 0 and fails the login. Any
                        // other value is treated as success.
                        if (status == 0) {
                            returnCode = 0;
                        } else {
                            returnCode = 1;
                            // getJSONObject throws if user_info is missing. The catch below then
                            // turns a non-zero status into a failure, before any profile field has
                            // been written.
                            JSONObject jsonObject_userInfo = jsonObject.getJSONObject("user_info");
                            uid = jsonObject_userInfo.optString("uid");
                            String urealname = jsonObject_userInfo.optString("urealname");
                            String id_card = jsonObject_userInfo.optString("id_card");
                            String mobile = jsonObject_userInfo.optString("mobile");
                            String address = jsonObject_userInfo.optString("address");
                            String reg_time = jsonObject_userInfo.optString("reg_time");
                            String sex = jsonObject_userInfo.optString("sex");

                            editor_userInfo.putString("username",username);
                            editor_userInfo.putString("uid",uid);
                            editor_userInfo.putString("urealname",urealname);
                            editor_userInfo.putString("id_card",id_card);
                            editor_userInfo.putString("mobile",mobile);
                            editor_userInfo.putString("address",address);
                            editor_userInfo.putString("reg_time",reg_time);
                            editor_userInfo.putString("sex",sex);
                            // apply saves asynchronously, but the in-memory values are visible at
                            // once, so MainActivity can read uid right after it starts.
                            editor_userInfo.apply();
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
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    switch (integer) {
                        case 0:
                            Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                            break;
                        case 1:
                            // Reading the checkbox at completion means toggling it during the
                            // request still counts.
                            if (checkBox.isChecked()) {
                                editor.putBoolean("remember_password", true);
                                editor.putString("username", username);
                                editor.putString("password", password);
                            }else {
                                // clear wipes every key in the default preferences, including the
                                // remember flag. The next launch therefore starts with empty
                                // fields.
                                editor.clear();
                            }
                            editor.apply();
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            // Finishing removes the login screen so that back from MainActivity
                            // does not return to it.
                            finish();
                            break;
                        default:
                            break;
                    }
                }
            }.execute();
        }
    }
}
