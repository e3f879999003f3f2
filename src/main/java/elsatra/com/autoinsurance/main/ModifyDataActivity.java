/*
 * Shows one editable text field for another screen: the caller passes a title and the starting
 * text as intent extras, and the user either cancels or saves. Saving returns the edited text
 * under the "data" extra with RESULT_OK, so a caller must start this screen for a result to read
 * the value back. Cancelling finishes without setting any result.
 */
package elsatra.com.autoinsurance.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import elsatra.com.autoinsurance.R;
import elsatra.com.autoinsurance.bean.BaseActivity;

public class ModifyDataActivity extends BaseActivity implements View.OnClickListener{
    private Button cancel;
    private TextView titleMiddleText;
    private Button save;
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modifydata_layout);
        findById();
        addListener();
        initData();
    }

    /**
     * Reads the extras supplied by the launching screen; an extra that was not sent comes back as
     * null. This must run after findById, because it writes to the views that findById looks up.
     */
    private void initData() {
        Intent intent = getIntent();
        String titleMiddleName = intent.getStringExtra("titleName");
        String dataText = intent.getStringExtra("editText");
        editText.setText(dataText);
        titleMiddleText.setText(titleMiddleName);
    }

    private void addListener() {
        cancel.setOnClickListener(this);
        save.setOnClickListener(this);
    }

    private void findById() {
        cancel = findViewById(R.id.title_left_text);
        save = findViewById(R.id.title_right_text);
        titleMiddleText = findViewById(R.id.title_middle_text);
        editText = findViewById(R.id.edit_text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_left_text :
                finish();
                break;
            case R.id.title_right_text :
                // The result is set before finish so that the caller receives the edited text.
                Intent returnIntent = new Intent();
                String text = editText.getText().toString();
                returnIntent.putExtra("data",text);
                setResult(RESULT_OK, returnIntent);
                finish();
                break;
            default:break;
        }
    }
}
