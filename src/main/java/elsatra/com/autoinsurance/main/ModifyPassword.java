/*
 * Lets a signed-in user change their password. The user name comes from the "userInfo" shared
 * preferences. The new and confirmation entries are compared locally, and only when they match are
 * all three entries copied into fields and sent to the server on a background task. A JSON reply
 * with status 0, or a reply that cannot be parsed, shows the server or parser message; any other
 * status sends the user to the login screen and closes this one.
 */
package elsatra.com.autoinsurance.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPassword extends BaseActivity implements View.OnClickListener{
    private EditText originalEdit;
    private EditText newEdit;
    private EditText confirmEdit;
    private Button confirm;
    private TextView titleMiddleText;
    private ImageButton back;
    private ImageButton titleRightBtn;
    /**
     * Opened in findById and read in addListenerData, so findById must run first.
     */
    private SharedPreferences pref_userInfo;
    /**
     * Empty string when no user name has been stored.
     */
    private String username;
    /**
     * These three are written on the UI thread just before modifyPassword runs, and the background
     * task reads them from here rather than holding its own copies.
     */
    private String old_pwd;
    private String new_pwd;
    private String confirm_pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_password);
        findById();
        addListenerData();
    }

    private void addListenerData() {
        confirm.setOnClickListener(this);
        back.setOnClickListener(this);
        titleMiddleText.setText("修改密码");
        titleRightBtn.setVisibility(View.INVISIBLE);
        username = pref_userInfo.getString("username","");
    }

    private void findById() {
        originalEdit = findViewById(R.id.original_password);
        newEdit = findViewById(R.id.new_password);
        confirmEdit = findViewById(R.id.confirm_password);
        confirm = findViewById(R.id.confirm);
        titleMiddleText = findViewById(R.id.title_middle_text);
        back = findViewById(R.id.back_ib);
        titleRightBtn = findViewById(R.id.detail);
        pref_userInfo = getSharedPreferences("userInfo",MODE_PRIVATE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_ib :
                finish();
                break;
            case R.id.confirm :
                // Only the new and confirmation fields are compared here; the original password is
                // sent exactly as typed.
                if(!newEdit.getText().toString().equals(confirmEdit.getText().toString())){
                    Toast t = Toast.makeText(this,"两次输入的新密码不一样",Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.CENTER,0,0);
                    t.show();
                }else{
                    old_pwd = originalEdit.getText().toString();
                    new_pwd = newEdit.getText().toString();
                    confirm_pwd = confirmEdit.getText().toString();
                    modifyPassword();
                }
                break;
            default:break;
        }

    }

    private void modifyPassword() {
        // The task returns 0 for failure and 1 for success; msg carries the text that is shown on
        // failure.
        new AsyncTask<Void,Void,Integer>(){
            ProgressDialog dialog;
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = new ProgressDialog(ModifyPassword.this);
                dialog.setMessage("正在修改密码");
                dialog.setTitle("请稍后");
                dialog.show();
            }
            String msg;
            protected Integer doInBackground(Void... params) {
                Map<String,String> map = new HashMap<>();
                map.put("username",username);
                map.put("new_pwd",new_pwd);
                map.put("old_pwd",old_pwd);
                map.put("confirm_pwd",confirm_pwd);
                String info = WebService.modifyPassword(map);
                // Logs the raw reply before it is parsed.
                Log.i("registerInfo",info);
                int returnCode;
                try {
                    JSONObject jsonObject = new JSONObject(info);
                    // optInt returns 0 when "status" is absent or not a number, so a reply without
                    // a status counts as a failure.
                    int status = jsonObject.optInt("status");
                    msg = jsonObject.optString("msg");
                    if(status == 0){
                        returnCode = 0;
                    }else {
                        returnCode = 1;
                    }
                } catch (JSONException e) {
                    // A malformed reply is treated as a failure, and the parser's message is shown
                    // to the user.
                    returnCode = 0;
                    msg = e.getMessage();
                }
                return returnCode;
            }

            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                // The dialog is dismissed before the toast or the navigation, so it does not stay
                // on screen.
                if (dialog != null) {
                    dialog.dismiss();
                }
                switch (integer){
                    case 0 :
                        Toast.makeText(ModifyPassword.this,msg,Toast.LENGTH_SHORT).show();
                        break;
                    case 1 :
                        Toast.makeText(ModifyPassword.this,"修改成功,请重新登录",Toast.LENGTH_SHORT).show();
                        // On success the user must sign in again, so this screen is replaced with
                        // the login screen.
                        Intent intent = new Intent(ModifyPassword.this,LoginActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                    default:break;
                }
            }
        }.execute();
    }
}
