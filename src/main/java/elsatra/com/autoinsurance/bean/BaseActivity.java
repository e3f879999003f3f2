/*
 * Keeps ActivityCollector's list in step with live screens: each subclass instance is added in
 * onCreate and removed in onDestroy.
 */
package elsatra.com.autoinsurance.bean;

import android.app.Activity;
import android.os.Bundle;

/**
 * 所有页面的基类，把自己登记到ActivityCollector
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
