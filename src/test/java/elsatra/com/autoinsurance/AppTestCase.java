/*
 * Base for the Robolectric tests: each test gets its own RebateServer loaded from the stub data
 * file, and WebService is pointed at it before any screen opens. The static helpers act on screens
 * as a user would, typing into EditTexts and clicking views. They then run the main looper, so the
 * results of background tasks are on screen before the test asserts.
 */
package elsatra.com.autoinsurance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import elsatra.com.autoinsurance.main.LoginActivity;
import elsatra.com.autoinsurance.webservice.WebService;

import java.io.IOException;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import rebate.RebateServer;

/** Runs the app's screens against the server stand-in, started afresh on a free loopback port for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static final String MOBILE = "13800138000";
    protected static final String PASSWORD = "123456";

    protected RebateServer server;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, which is read back through server.port() on
        // the next line.
        server = RebateServer.start(0, Paths.get("stubs/rebate/rebate-data.txt"));
        WebService.IP = "http://127.0.0.1:" + server.port();
        // Runs each AsyncTask's background work at once on the calling thread, so a click's
        // request is done before click() idles the looper to deliver onPostExecute.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in on LoginActivity as a user does; returns the screen it starts (null when refused). */
    protected static Intent logIn(String mobile, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.account, mobile);
        type(login, R.id.psw, password);
        click(login, R.id.login);
        // Null when the log-in screen started nothing, which is how a refused log-in shows.
        return shadowOf(login).getNextStartedActivity();
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume, so the requests made in
        // onCreate have already been issued.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Clicks a view and opens the screen that the click starts. */
    protected static <T extends Activity> T openFrom(Activity from, int id, Class<T> screen) {
        click(from, id);
        return open(screen, shadowOf(from).getNextStartedActivity());
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** Runs what the main thread has due, such as an AsyncTask's onPostExecute. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static View row(Activity screen, int listId, int position) {
        ListView list = screen.findViewById(listId);
        // Asks the adapter for a fresh row with no recycled view, so a row can be checked even
        // when the ListView has not been laid out.
        return list.getAdapter().getView(position, null, list);
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        // Only the latest toast is returned, so an earlier message in the same test can no longer
        // be seen here.
        return ShadowToast.getTextOfLatestToast();
    }
}
