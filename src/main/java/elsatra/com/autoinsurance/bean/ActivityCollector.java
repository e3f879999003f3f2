/*
 * Keeps every Activity passed to addActivity in one static list, and finishAll asks each one not
 * already finishing to finish.
 */
package elsatra.com.autoinsurance.bean;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录所有打开的页面，退出登录时一次关闭
 */
public class ActivityCollector {
    public static List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAll() {
        // Walks a copy, so a removeActivity call from an onDestroy during the loop cannot change
        // the list being iterated.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
