/*
 * Fetches the income records for the uid passed in the intent and lists them through
 * DetailAdapter. onCreate reads the uid, looks up views, shows an animated loading gif and starts
 * MyAsyncTask. The task requests the data off the UI thread and turns each entry into an
 * IncomeInfo with a labeled policy number, a formatted date and a labeled cash amount. On success
 * it hides the loading layer and swaps the rows into the list the adapter shares.
 */
package elsatra.com.autoinsurance.main;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

/**
 * 收入详情 （提现详情收入页面）
 */

public class Details extends BaseActivity implements View.OnClickListener {

    private ImageButton titleLeftBtn;
    private ImageButton titleRightBtn;
    private ListView listView;
    private List<IncomeInfo> list;
    /**
     * Used only inside doInBackground of the single task started in initData.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private DetailAdapter adapter;
    private GifView gifView;
    private String uid;
    private RelativeLayout loadingLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.income_detail);
        // initIntent must come before initData because the task reads uid, and findById must come
        // before it because initData uses gifView and the adapter.
        initIntent();
        findById();
        initData();
        addListener();
    }

    /**
     * Reads the uid that Balance put into its intent; it is null if absent.
     */
    private void initIntent() {
        //接收从上页传送的参数
        uid = getIntent().getStringExtra("uid");
    }

    private void addListener() {
        titleLeftBtn.setOnClickListener(this);
    }

    private void initData() {
        // The right title button is hidden, so only the back button reacts to taps.
        titleRightBtn.setVisibility(View.INVISIBLE);

        gifView.setGifImage(R.drawable.loading);

        //设置加载方式：先加载后显示、边加载边显示、只显示第一帧再显示
        gifView.setGifImageType(GifView.GifImageType.COVER);

        new MyAsyncTask().execute();

    }


    private void findById() {
        titleLeftBtn = findViewById(R.id.back_ib);
        titleRightBtn = findViewById(R.id.detail);
        listView = findViewById(R.id.income_lv);
        gifView = findViewById(R.id.gifView);
        loadingLayout = findViewById(R.id.loading_layout);
        list = new ArrayList<>();
        adapter = new DetailAdapter(this, list);
        listView.setAdapter(adapter);
    }

    //点击返回按钮关闭页面
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ib:
                finish();
                break;
        }
    }

    class MyAsyncTask extends AsyncTask<Void, Void, Integer> {

        private int returnCode;
        private String msg;
        private ProgressDialog dialog;
        /**
         * Collected on the background thread and handed to the shared list only in onPostExecute
         * on the UI thread.
         */
        private List<IncomeInfo> result = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(Details.this);
            dialog.setMessage("正在修改密码");
            dialog.setTitle("请稍后");
            dialog.show();
        }

        @Override
        protected Integer doInBackground(Void... param) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", uid);
            String info = WebService.getBackCash(params);
            try {
                JSONObject jsonObject = new JSONObject(info);
                // A missing or 0 status means failure; any other value means success, and then the
                // list_back_cash_detail array is read.
                int status = jsonObject.optInt("status");
                msg = jsonObject.optString("msg");
                if (status == 0) {
                    returnCode = 0;
                } else {
                    returnCode = 1;
                    JSONArray jsonArray = jsonObject.optJSONArray("list_back_cash_detail");
                    int len = jsonArray.length();
                    for (int i = 0; i < len; i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        String sid = jsonObject.optString("sid");
                        String cash = jsonObject.optString("cash");
                        //    date	    string	提现日期
                        String back_time = jsonObject.optString("back_time");
                        // back_time holds epoch milliseconds as text and is reformatted to
                        // yyyy-MM-dd in the device's time zone; for example 86400000 becomes
                        // 1970-01-02 in UTC.
                        back_time = dateFormat.format(Long.parseLong(back_time));
                        // The first slot gets the labeled policy number and the third the labeled
                        // cash amount, each with its label already prepended.
                        IncomeInfo incomeInfo = new IncomeInfo("保单号:" + sid, back_time, "收入:" + cash);
                        result.add(incomeInfo);
                    }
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
                    Toast.makeText(Details.this, msg, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // The loading layer is hidden only on success; after a failure it stays on
                    // screen under the toast.
                    loadingLayout.setVisibility(View.GONE);
                    //清除list数据，换上新数据后刷新
                    list.clear();
                    list.addAll(result);
                    // Clearing and refilling the same list object keeps DetailAdapter's reference
                    // valid before it is told to redraw.
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }
}
