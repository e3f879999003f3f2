/*
 * Settings screen that shows the stored mobile number and has entries for changing the number,
 * changing the password, and signing out. Each entry opens its screen on top of this one. Signing
 * out asks for confirmation in a BaseDialog. If the user confirms, every activity is finished
 * through ActivityCollector and then the login screen is started.
 */
package elsatra.com.autoinsurance.main;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import elsatra.com.autoinsurance.R;
import elsatra.com.autoinsurance.bean.ActivityCollector;
import elsatra.com.autoinsurance.bean.BaseActivity;
import elsatra.com.autoinsurance.bean.BaseDialog;

public class Setting extends BaseActivity implements View.OnClickListener{
    private RelativeLayout changePhone;
    private RelativeLayout changePassword;
    private TextView titleMiddleText;
    private ImageButton titleLeftBtn;
    private ImageButton titleRightBtn;
    private SharedPreferences pref_userInfo;
    /**
     * Read from the "userInfo" preferences in findById, so initData must run after findById.
     */
    private String phone;
    private Dialog dialog;
    private Button exit;
    private TextView phoneText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        findById();
        addListener();
        initData();
    }

    private void initData() {
        titleMiddleText.setText("设置");
        titleRightBtn.setVisibility(View.INVISIBLE);
        // Keeps the layout's default text when no number is stored, whether the stored value is
        // empty or the literal string "null".
        if (phone != null && !"".equals(phone) && !"null".equals(phone)) {
            phoneText.setText(phone);
        }
    }

    private void addListener() {
        changePhone.setOnClickListener(this);
        changePassword.setOnClickListener(this);
        titleLeftBtn.setOnClickListener(this);
        exit.setOnClickListener(this);
    }

    private void findById() {
        changePhone = findViewById(R.id.phone_layout);
        changePassword = findViewById(R.id.modify_password_layout);
        titleMiddleText = findViewById(R.id.title_middle_text);
        titleLeftBtn = findViewById(R.id.back_ib);
        titleRightBtn = findViewById(R.id.detail);
        exit = findViewById(R.id.exit);
        phoneText = findViewById(R.id.phone);
        pref_userInfo = getSharedPreferences("userInfo",MODE_PRIVATE);
        phone = pref_userInfo.getString("mobile","");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_ib :
                finish();
                break;
            case R.id.phone_layout :
                Intent intent1 = new Intent(this,ChangeMobileActivity.class);
                startActivity(intent1);
                break;
            case R.id.modify_password_layout :
                Intent intent = new Intent(this,ModifyPassword.class);
                startActivity(intent);
                break;
            case R.id.exit :

                // The dialog field must be assigned before either button can be pressed, because
                // both listeners dismiss the dialog through this field.
                dialog = new BaseDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("您确定要退出吗？")
                        .setPositiveButton("取消", new View.OnClickListener() {
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("确定", new View.OnClickListener() {
                            public void onClick(View v) {
                                dialog.dismiss();
                                // The tracked activities are finished first and the login screen
                                // is started afterwards, so the new login screen is not among the
                                // activities that get finished.
                                ActivityCollector.finishAll();
                                Intent intent = new Intent(Setting.this,LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }).create();
                dialog.show();
                break;
            default:break;
        }
    }
}
