/*
 * Displays the frozen balance handed over in the blocked_balance extra, with a title, a hidden
 * right-hand title button and a back button that closes the screen.
 */
package elsatra.com.autoinsurance.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import elsatra.com.autoinsurance.R;
import elsatra.com.autoinsurance.bean.BaseActivity;

public class BlockBalances extends BaseActivity implements View.OnClickListener {
    private TextView block_balances;
    private TextView useable_date;
    private ImageButton back;
    private ImageButton details;
    private TextView titleMiddleText;

    //得到从上页传过来的冻结余额
    private String blocked_balances;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blocked_balances_layout);
        // initIntent must run first because findById copies blocked_balances into its text view
        // right after finding it; in the reverse order the view would get null.
        initIntent();
        findById();
        addListener();
        initData();
    }

    private void initIntent() {
        blocked_balances = getIntent().getStringExtra("blocked_balance");
    }

    private void initData() {
        titleMiddleText.setText("冻结余额");
    }

    private void addListener() {
        back.setOnClickListener(this);
        // The detail button is set INVISIBLE, so it keeps its layout space while it is neither
        // shown nor clickable.
        details.setVisibility(View.INVISIBLE);
    }

    private void findById() {
        back = findViewById(R.id.back_ib);
        details = findViewById(R.id.detail);
        block_balances = findViewById(R.id.blocked_balances);
        useable_date = findViewById(R.id.useable_date);
        titleMiddleText = findViewById(R.id.title_middle_text);
        block_balances.setText(blocked_balances);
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
}
