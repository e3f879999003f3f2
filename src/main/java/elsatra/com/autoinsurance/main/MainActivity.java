/*
 * Runs the home screen. It shows an auto-flipping banner, the user's name, balance and blocked
 * balance, and links to the other account screens. onCreate wires the views. addListener also
 * opens the "userInfo" preferences and fills the banner, and initData then reads the stored uid
 * and fetches the account summary on a background thread. initData runs again on every resume, so
 * the numbers refresh when the user returns from another screen. Balance values are forwarded to
 * the detail screens as strings, and a double back-press within two seconds ends the process.
 */
package elsatra.com.autoinsurance.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import elsatra.com.autoinsurance.R;
import elsatra.com.autoinsurance.bean.BaseActivity;
import elsatra.com.autoinsurance.webservice.WebService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton myInfoBtn;
    private TextView name;
    private TextView balance;
    private TextView blocked_balance;
    private Button withdrawals;
    private RelativeLayout balanceLayout;
    private RelativeLayout blockedBalanceLayout;
    private RelativeLayout myInfoLayout;
    private TextView middleText;
    private ImageButton setting;
    private ImageButton detail;
    private ImageButton bannerRightBtn;
    private ImageButton bannerLeftBtn;
    private String uid;
    private ViewFlipper viewFlipper;
    /**
     * Set by the first back-press and cleared by a delayed runnable two seconds later.
     */
    private boolean doubleBackToExitPressedOnce = false;


    private String urealname;
    /**
     * Boxed values that stay null until a successful fetch. optDouble can also leave NaN in them
     * when the server omits a value.
     */
    private Double cash_account;
    private Double blocked_account;

    private SharedPreferences pref_userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findById();
        // addListener must run before initData: it assigns pref_userInfo, and initData reads it at
        // once.
        addListener();
        initData();
    }

    private void addListener() {
        myInfoBtn.setOnClickListener(this);
        balanceLayout.setOnClickListener(this);
        blockedBalanceLayout.setOnClickListener(this);
        setting.setOnClickListener(this);
        detail.setOnClickListener(this);
        myInfoLayout.setOnClickListener(this);
        bannerLeftBtn.setOnClickListener(this);
        bannerRightBtn.setOnClickListener(this);
        withdrawals.setOnClickListener(this);
        viewFlipper.setAutoStart(true);
        viewFlipper.setFlipInterval(3000);
        // Flipping starts before any child views exist. The banner images are added later in
        // LoadPicAsyncTask.onPostExecute.
        if (viewFlipper.isAutoStart()&&!viewFlipper.isFlipping()){
            viewFlipper.startFlipping();
        }

        pref_userInfo = getSharedPreferences("userInfo",MODE_PRIVATE);


        new LoadPicAsyncTask().execute();
    }

    class LoadPicAsyncTask extends AsyncTask<Void,Void,Boolean>{
        String url_pic;
        @Override
        protected Boolean doInBackground(Void... params) {
            // Always reports success, so onPostExecute always adds the banner images.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean){
            // Adds three copies of the same drawable, each filling the flipper, so the flipper has
            // three pages to rotate through.
            viewFlipper.addView(getImageView(R.drawable.banner),new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            viewFlipper.addView(getImageView(R.drawable.banner),new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            viewFlipper.addView(getImageView(R.drawable.banner),new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            }else {
                Toast.makeText(MainActivity.this,"图片加载失败",Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void initData() {
        // An empty uid, such as when no login has ever stored one, skips the fetch entirely and
        // leaves the labels unchanged.
        uid = pref_userInfo.getString("uid","");
        if (!TextUtils.isEmpty(uid)){
            new AsyncTask<Void, Void,Integer>() {
                int returnCode;
                private String msg;
                @Override
                protected Integer doInBackground(Void... param) {
                    Map<String,String> params = new HashMap<>();
                    params.put("uid",uid);
                    String info = WebService.getUserCenter(params);

                    try {
                        JSONObject jsonObject = new JSONObject(info);
                       int status = jsonObject.optInt("status");
                        msg = jsonObject.optString("msg");
                        // A missing status reads as 0, which takes the failure path. Any non-zero
                        // status is treated as success.
                        if (status == 0){
                            returnCode = 0;
                        }else {
                            returnCode = 1;
                            JSONObject  jsonObject_userInfo = jsonObject.optJSONObject("user_info");
                            urealname = jsonObject_userInfo.optString("urealname");
                            // optDouble yields NaN when the key is absent or not numeric.
                            // onPostExecute checks for that.
                            cash_account = jsonObject_userInfo.optDouble("cash_account");
                            blocked_account = jsonObject_userInfo.optDouble("blocked_account");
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
                    switch (integer){
                        case 0:
                            Toast.makeText(MainActivity.this,msg,Toast.LENGTH_SHORT).show();
                            break;
                        case 1:
                            // The name is only replaced when it is non-empty and not the literal
                            // text "null". Otherwise the previous label text stays.
                            if (urealname!=null&&!"".equals(urealname)&&!"null".equals(urealname)){
                                middleText.setText(urealname);
                                name.setText(urealname);
                            }
                            // For example, a cash_account of 12.5 shows "12.5", while a missing
                            // value, read as NaN, shows "0.00".
                            if (cash_account!=null&&!"".equals(cash_account)&&!"null".equals(cash_account)&&!"NaN".equals(String.valueOf(cash_account))){
                                balance.setText(String.valueOf(cash_account));
                            }else {
                                balance.setText("0.00");
                            }
                            if (blocked_account!=null&&!"".equals(blocked_account)&&!"null".equals(blocked_account)&&!"NaN".equals(String.valueOf(blocked_account))){
                                blocked_balance.setText(String.valueOf(blocked_account));
                            }else {
                                blocked_balance.setText("0.00");
                            }

                            break;
                        default:
                            break;
                    }
                }
            }.execute();

        }
    }

    private void findById() {
        myInfoBtn = findViewById(R.id.myInfo_btn);
        viewFlipper = findViewById(R.id.view_flipper);
        balanceLayout = findViewById(R.id.balance_layout);
        blockedBalanceLayout = findViewById(R.id.blocked_balances_layout);
        myInfoLayout = findViewById(R.id.info_layout);
        setting = findViewById(R.id.setting);
        detail = findViewById(R.id.detail);
        bannerLeftBtn = findViewById(R.id.slip_to_left_btn);
        bannerRightBtn = findViewById(R.id.slip_to_right_btn);
        name = findViewById(R.id.name);
        balance = findViewById(R.id.balance);
        blocked_balance = findViewById(R.id.blocked_balances);
        withdrawals = findViewById(R.id.apply_to_money);
        middleText = findViewById(R.id.title_middle_text);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.slip_to_left_btn:
                viewToPrevious();
                break;
            case R.id.slip_to_right_btn:
                viewToNext();
                break;
            case R.id.info_layout:
                intent = new Intent(this,MyInfoActivity.class);
                intent.putExtra("uid",uid);
                startActivity(intent);
                break;
            case R.id.balance_layout:
                intent =new Intent(this,Balance.class);
                // String concatenation forwards "null" if no fetch has succeeded yet, and "NaN" if
                // the server omitted the value.
                intent.putExtra("balance",""+cash_account);
                startActivity(intent);
                break;
            case R.id.blocked_balances_layout:
                intent =new Intent(this,BlockBalances.class);
                intent.putExtra("blocked_balance",""+blocked_account);
                startActivity(intent);
                break;
            case R.id.apply_to_money:
               intent = new Intent(this,PolicyActivity.class);
                startActivity(intent);
                break;
            case R.id.detail:
                intent = new Intent(this,WithdrawalsDetails.class);
                intent.putExtra("uid",uid);
                startActivity(intent);
                break;
            case R.id.setting:
                intent = new Intent(this,Setting.class);
                startActivity(intent);
                break;
            default:
                break;
        }


    }

    private void viewToNext() {
        // Left-push animations are set before showNext, so forward navigation slides in from the
        // right. viewToPrevious uses the mirrored set.
        Animation lInAnim = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
        Animation lOutAnim = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
        viewFlipper.setInAnimation(lInAnim);
        viewFlipper.setOutAnimation(lOutAnim);
        // ViewFlipper wraps around, so showNext on the last banner returns to the first.
        viewFlipper.showNext();
    }

    private void viewToPrevious() {
        Animation rInAnim = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
        Animation rOutAnim = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
        viewFlipper.setInAnimation(rInAnim);
        viewFlipper.setOutAnimation(rOutAnim);
        viewFlipper.showPrevious();
    }

    private ImageView getImageView(int id) {
        ImageView imageView = new ImageView(this);
        // FIT_XY stretches the image to fill the flipper on both axes, ignoring its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(id);
        return imageView;
    }

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            // A second press within the two-second window ends the whole process, not just this
            // activity.
            System.exit(0);
        } else {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "再点击一次退出程序", Toast.LENGTH_SHORT).show();
            // Clears the flag after 2000 ms, so only a second press within that window exits.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initData also runs here. On first launch it therefore fetches twice, once from onCreate
        // and once from the first onResume, and again on every return to this screen.
        initData();
    }
}
