/*
 * Launches the app under Robolectric from a plain main method and prints the views of the first
 * screen after the splash. main runs this class through JUnitCore so start executes inside
 * RobolectricTestRunner, and the exit code reports success. start runs a local OperatorServer,
 * points the app at it through default preferences, runs SplashActivity, lets its delayed work
 * run, then builds the activity it started and walks its view tree.
 */
package appstart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;


import com.bradavo.ZET_MOBILE_app.SplashActivity;

import java.time.Duration;

import operatorstub.OperatorServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android would, with Robolectric as the host: the operator server stand-in on
 * this machine, the Application and the launcher activity, then prints what the screen that opens
 * shows. Run with: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        // Failures are printed as full traces because the exit code alone does not say what
        // failed.
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        OperatorServer server = OperatorServer.start(0);
        try {
            // The address must be stored before any activity starts so the app reads it; commit
            // writes synchronously.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                    .edit().putString("server_address", server.address()).commit();
            // Initialises ProcessLifecycleOwner, which a normal process start would do through
            // this provider.
            Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Advancing the looper clock three seconds lets the splash's delayed navigation run;
            // getNextStartedActivity below would otherwise find no intent.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Intent next = shadowOf(splash).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            print(screen.getWindow().getDecorView());
        } finally {
            // Stopped in finally so a failed launch does not leave the server running.
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The started intent names only a class, so it is loaded by name to build that
            // activity; a missing class becomes an unchecked error.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view) {
        // Returning on non-visible views also skips their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text wins, then the hint in brackets, else nothing; buttons and edit fields are
            // TextViews and print too.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "[" + text.getHint() + "]" : "";
            System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first in child order, so output follows the layout's order.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
