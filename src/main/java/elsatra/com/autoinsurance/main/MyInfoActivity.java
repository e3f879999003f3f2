/*
 * Shows the signed-in user's four profile fields, fetched with WebService.getUserInfo for the uid
 * in the Intent, and lets each field be edited on ModifyDataActivity. The index of a tapped row
 * becomes the request code. onActivityResult hands that index and the returned text to saveInfo,
 * which posts all four fields and, only when the server accepts, writes the new text into that
 * row. Both network calls run in AsyncTasks, and their results reach the views in onPostExecute on
 * the main thread.
 */
package elsatra.com.autoinsurance.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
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

/**
 * 我的信息页面：真实姓名、性别、身份证号、地址，点击一行进入修改
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The four arrays are parallel: index i ties a server field name to its label, its clickable
     * row and its TextView. An entry added or moved in one array must be matched in all four.
     */
    private static final String[] FIELDS = {"urealname", "sex", "id_card", "address"};
    private static final String[] LABELS = {"真实姓名", "性别", "身份证号", "地址"};
    private static final int[] ROW_IDS = {R.id.name_layout, R.id.sex_layout, R.id.id_card_layout, R.id.address_layout};
    private static final int[] TEXT_IDS = {R.id.real_name, R.id.sex, R.id.id_card, R.id.address};

    private ImageButton back;
    private ImageButton details;
    private TextView titleMiddleText;
    private TextView[] infoTexts = new TextView[FIELDS.length];
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_info);
        // uid must be read before initData starts the request, and the views must be found before
        // listeners or data touch them.
        initIntent();
        findById();
        addListener();
        initData();
    }

    private void initIntent() {
        uid = getIntent().getStringExtra("uid");
    }

    private void findById() {
        back = findViewById(R.id.back_ib);
        details = findViewById(R.id.detail);
        titleMiddleText = findViewById(R.id.title_middle_text);
        for (int i = 0; i < FIELDS.length; i++) {
            infoTexts[i] = findViewById(TEXT_IDS[i]);
        }
    }

    private void addListener() {
        back.setOnClickListener(this);
        for (int rowId : ROW_IDS) {
            findViewById(rowId).setOnClickListener(this);
        }
    }

    private void initData() {
        titleMiddleText.setText("我的信息");
        details.setVisibility(View.INVISIBLE);
        new AsyncTask<Void, Void, Integer>() {
            private String msg;
            // Filled off the main thread and copied into the TextViews only in onPostExecute,
            // since views may only be touched on the main thread.
            private String[] values = new String[FIELDS.length];

            @Override
            protected Integer doInBackground(Void... param) {
                int returnCode;
                Map<String, String> params = new HashMap<>();
                params.put("uid", uid);
                String info = WebService.getUserInfo(params);
                try {
                    JSONObject jsonObject = new JSONObject(info);
                    int status = jsonObject.optInt("status");
                    msg = jsonObject.optString("msg");
                    // A status of 0 counts as refusal and only the server's msg is shown; any
                    // other status is treated as success.
                    if (status == 0) {
                        returnCode = 0;
                    } else {
                        returnCode = 1;
                        // A reply without user_info throws JSONException, which lands in the catch
                        // and toasts the exception text. A single missing field becomes an empty
                        // string through optString.
                        JSONObject userInfo = jsonObject.getJSONObject("user_info");
                        for (int i = 0; i < FIELDS.length; i++) {
                            values[i] = userInfo.optString(FIELDS[i]);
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
                switch (integer) {
                    case 0:
                        Toast.makeText(MyInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        for (int i = 0; i < FIELDS.length; i++) {
                            infoTexts[i].setText(values[i]);
                        }
                        break;
                    default:
                        break;
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_ib) {
            finish();
            return;
        }
        for (int i = 0; i < ROW_IDS.length; i++) {
            if (v.getId() == ROW_IDS[i]) {
                Intent intent = new Intent(this, ModifyDataActivity.class);
                intent.putExtra("titleName", LABELS[i]);
                intent.putExtra("editText", infoTexts[i].getText().toString());
                // The request code is the row index. For example, the address row starts with code
                // 3, and its result later replaces FIELDS[3].
                startActivityForResult(intent, i);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit sends no request, so the row keeps its old text.
        if (resultCode == RESULT_OK) {
            saveInfo(requestCode, data.getStringExtra("data"));
        }
    }

    private void saveInfo(final int index, final String value) {
        final Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        for (int i = 0; i < FIELDS.length; i++) {
            // The full profile is sent every time. For an edit of row 1, sex carries the new
            // value, while urealname, id_card and address are re-sent from what their TextViews
            // currently show.
            params.put(FIELDS[i], i == index ? value : infoTexts[i].getText().toString());
        }
        new AsyncTask<Void, Void, Integer>() {
            private String msg;

            @Override
            protected Integer doInBackground(Void... param) {
                int returnCode;
                String info = WebService.saveInfo(params);
                try {
                    JSONObject jsonObject = new JSONObject(info);
                    int status = jsonObject.optInt("status");
                    msg = jsonObject.optString("msg");
                    if (status == 0) {
                        returnCode = 0;
                    } else {
                        returnCode = 1;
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
                switch (integer) {
                    case 0:
                        Toast.makeText(MyInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        // Only the edited row changes, and only after the server accepts. On a
                        // refusal or a parse failure the row keeps its old text and the message is
                        // toasted.
                        infoTexts[index].setText(value);
                        break;
                    default:
                        break;
                }
            }
        }.execute();
    }
}
