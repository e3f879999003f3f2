/*
 * Shows the user's withdrawal history as a list. `onCreate` reads the uid and binds the views,
 * creating one list that the adapter shares. It then starts a background task that posts the uid
 * through `WebService.getWithdrawalsCash`. The task turns each entry of `list_get_cash` into an
 * `IncomeInfo` with the date formatted from epoch milliseconds. On success it swaps those rows
 * into the shared list on the main thread; on failure it only shows the server or parse message.
 */
package elsatra.com.autoinsurance.main;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;

import elsatra.com.autoinsurance.R;
import elsatra.com.autoinsurance.adapter.DetailAdapter;
import elsatra.com.autoinsurance.bean.BaseActivity;
import elsatra.com.autoinsurance.bean.IncomeInfo;
import elsatra.com.autoinsurance.webservice.WebService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawalsDetails extends BaseActivity implements View.OnClickListener{
    private ImageButton titleLeftBtn;
    private ImageButton titleRightBtn;
    private ListView listView;
    private DetailAdapter adapter;
    private List<IncomeInfo> list;
    private String uid;
    private GifView gifView;
    private RelativeLayout loadingLayout;
    private TextView titleMiddleText;
    /**
     * Used only inside `doInBackground`, and each screen starts a single task, so only one thread
     * formats with it.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.income_detail);
        // Order matters: `initData` starts the task, which needs `uid` from `initIntent` plus the
        // adapter, list and GIF view created in `findById`.
        initIntent();
        findById();
        initData();
        addListener();
    }

    private void initIntent() {
        uid = getIntent().getStringExtra("uid");
    }

    private void addListener() {
        titleLeftBtn.setOnClickListener(this);
    }

    private void initData() {
        titleRightBtn.setVisibility(View.INVISIBLE);
        titleMiddleText.setText("提现记录");
        gifView.setGifImage(R.drawable.loading);
        gifView.setGifImageType(GifView.GifImageType.COVER);
        new MyAsyncTask().execute();
    }

    private void findById() {
        titleLeftBtn = findViewById(R.id.back_ib);
        titleRightBtn = findViewById(R.id.detail);
        listView = findViewById(R.id.income_lv);
        gifView = findViewById(R.id.gifView);
        loadingLayout = findViewById(R.id.loading_layout);
        titleMiddleText = findViewById(R.id.title_middle_text);
        // The adapter holds this same list instance, so the task refills it on the main thread and then
        // calls notifyDataSetChanged.
        list = new ArrayList<IncomeInfo>();
        adapter = new DetailAdapter(this,list);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.back_ib:
                finish();
                break;
            default:
                break;
        }
    }

    class MyAsyncTask extends AsyncTask<Void,Void,Integer>{

        private ProgressDialog dialog;
        private String msg;
        private int returnCode;
        /**
         * Rows are collected here off the main thread and copied into the adapter's list only in
         * `onPostExecute`. This way the list the `ListView` reads changes only on the main thread.
         */
        private List<IncomeInfo> result = new ArrayList<IncomeInfo>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(WithdrawalsDetails.this);
            dialog.setMessage("正在修改密码");
            dialog.setTitle("请稍后");
            dialog.show();
        }

        @Override
        protected Integer doInBackground(Void... param) {
            Map<String,String> params = new HashMap<>();
            params.put("uid",uid);
            String info = WebService.getWithdrawalsCash(params);
            try {
                JSONObject jsonObject= new JSONObject(info);
                int status = jsonObject.optInt("status");
                msg = jsonObject.optString("msg");
                // Status 0 is the failure path with no rows; any other status, read as 0 when
                // absent, is treated as success and the array is read.
                if(status == 0){
                    returnCode = 0;

                }else{
                    returnCode = 1;
                    // Each array element supplies the policy id `sid`, the amount `get_cash` and
                    // the application time `apply_time`, all read as strings.
                    JSONArray jsonArray = jsonObject.optJSONArray("list_get_cash");
                    int len = jsonArray.length();
                    for(int i = 0;i < len;i++){
                        jsonObject = jsonArray.getJSONObject(i);
                        String sid = jsonObject.optString("sid");
                        String cash = jsonObject.optString("get_cash");
                        String back_time=jsonObject.optString("apply_time");
                        // `apply_time` must be epoch milliseconds as text. `format(Object)` treats
                        // the `Long` as milliseconds and prints it in the default time zone, so
                        // "86400000" becomes "1970-01-02" under UTC.
                        back_time=dateFormat.format(Long.parseLong(back_time));
                        IncomeInfo incomeInfo  = new IncomeInfo("保单号:" + sid,back_time,"提现金额:" + cash);
                        result.add(incomeInfo);
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON, or a non-object array element, ends here with code 0, and the
                // toast shows the exception message.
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
            switch(integer){
                case 0:
                    Toast.makeText(WithdrawalsDetails.this, msg, Toast.LENGTH_SHORT).show();

                    break;
                case 1:
                    // The loading layout is hidden only on success; on failure it stays visible
                    // behind the toast.
                    loadingLayout.setVisibility(View.GONE);
                    // Clearing before `addAll` replaces the rows instead of appending, and
                    // `notifyDataSetChanged` makes the `ListView` redraw from the shared list.
                    list.clear();
                    list.addAll(result);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }
}
