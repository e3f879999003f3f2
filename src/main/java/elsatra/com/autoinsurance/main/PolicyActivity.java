/*
 * Lists the signed-in user's policies and opens a withdrawal screen for a tapped entry. The uid
 * from the "userInfo" preferences is sent to the server on a background task. On a non-zero
 * status, each element of the "list_ins" array becomes a PolicyInfo, and the list backing the
 * adapter is replaced on the UI thread. The fetch runs from onCreate and again from every
 * onResume, so the list reloads whenever the screen comes back into view.
 */
package elsatra.com.autoinsurance.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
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

public class PolicyActivity extends BaseActivity implements View.OnTouchListener{
    private ImageButton back;
    private TextView titleMiddleText;
    private ImageButton details;
    private ListView listView;
    /**
     * Shared with the adapter. It is changed only on the UI thread in onPostExecute, and each
     * change is followed by notifyDataSetChanged.
     */
    private List<PolicyInfo> list = new ArrayList<>();
    private PolicyAdapter adapter;
    private SharedPreferences pref;
    /**
     * Read in findById, and empty when no uid is stored. It is sent with the fetch and also
     * forwarded to the withdrawal screen.
     */
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.policy_list);
        // findById must come first, because it creates the adapter and reads uid, and initData
        // depends on both.
        findById();
        addListener();
        initData();
    }

    private void addListener() {
        back.setOnTouchListener(this);
        details.setVisibility(View.INVISIBLE);
    }

    private void initData() {
        new AsyncTask<Void,Void,Integer>(){
            private ProgressDialog dialog;
            private int returnCode;
            private String msg;
            // Rows are collected here off the UI thread and copied into list only in
            // onPostExecute, so the adapter never sees a half-filled list.
            private List<PolicyInfo> result = new ArrayList<>();
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = new ProgressDialog(PolicyActivity.this);
                dialog.setMessage("正在修改密码");
                dialog.setTitle("请稍后");
                dialog.show();
            }

            // Returns 0 for failure, with msg to show, or 1 when result holds the parsed policies.
            protected Integer doInBackground(Void... param) {
                Map<String,String> params = new HashMap<>();
                params.put("uid",uid);
                String info = WebService.getPolicyList(params);
                try {
                    JSONObject jsonObject = new JSONObject(info);
                    int status = jsonObject.optInt("status");
                    msg = jsonObject.optString("msg");
                    // optInt gives 0 for a missing status, so such a reply is treated as a
                    // failure.
                    if(status == 0){
                        returnCode = 0;
                    }else {
                        returnCode = 1;
                        JSONArray jsonArray = jsonObject.optJSONArray("list_ins");
                        int len = jsonArray.length();
                        // Example: a "list_ins" array of two objects yields two PolicyInfo
                        // entries, each built from "sid", "car_no" and "cash_account". A missing
                        // key becomes an empty string through optString.
                        for(int i = 0;i < len;i++){
                            jsonObject = jsonArray.getJSONObject(i);
                            String policyNum =jsonObject.optString("sid");
                            String balance = jsonObject.optString("cash_account");
                            String car_no = jsonObject.optString("car_no");
                            PolicyInfo policyInfo = new PolicyInfo(policyNum,car_no,balance);
                            result.add(policyInfo);
                        }
                    }
                } catch (JSONException e) {
                    // A parse error, including an array element that is not an object, becomes a
                    // failure with the parser's message.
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
                        Toast.makeText(PolicyActivity.this,msg,Toast.LENGTH_SHORT).show();
                        break;
                    case 1 :
                        // Clearing before adding replaces the rows rather than appending, so
                        // repeated loads from onResume do not duplicate entries.
                        list.clear();
                        list.addAll(result);
                        adapter.notifyDataSetChanged();
                        break;
                    default:break;
                }
            }
        }.execute();
    }

    private void findById() {
        back = findViewById(R.id.back_ib);
        details = findViewById(R.id.detail);
        titleMiddleText = findViewById(R.id.title_middle_text);
        listView = findViewById(R.id.policy_lv);
        adapter = new PolicyAdapter(PolicyActivity.this,list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PolicyActivity.this,Withdrawals.class);
                PolicyInfo policyInfo = list.get(position);
                intent.putExtra("data",policyInfo);
                intent.putExtra("uid",uid);
                startActivity(intent);
            }
        });
        titleMiddleText.setText("保单列表");
        pref = getSharedPreferences("userInfo",MODE_PRIVATE);
        uid = pref.getString("uid","");


    }

    /**
     * Returns true for every touch event, so the first event on the back button, its press,
     * already finishes the activity.
     */
    public boolean onTouch(View v, MotionEvent event) {
        finish();
        return true;
    }

    /**
     * onResume also runs right after onCreate on first launch, and on every later return to this
     * screen.
     */
    protected void onResume() {
        super.onResume();
        initData();
    }

}
