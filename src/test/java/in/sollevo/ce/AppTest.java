/*
 * Base class for the Robolectric tests. Before each test it starts a SchoolServer and, by
 * reflection, replaces VolleySingleton's private queue with one whose HurlStack rewrites the app's
 * base address to the server's loopback port; after each test it stops the server. The static
 * helpers fake a login or a lost network, run the main looper until an asynchronous reply lands,
 * search the screen for text, and start or inspect the activities that an activity launched.
 */
package in.sollevo.ce;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import in.sollevo.ce.inc.VolleySingleton;
import in.sollevo.ce.server.SchoolServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Runs each test against the school-server stand-in: the app's request queue sends its https calls there.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    SchoolServer server;

    @Before
    public void startServer() throws Exception {
        server = new SchoolServer();
        // Reflection is needed because mRequestQueue is private and final; the singleton object is
        // kept, so the app's own getInstance calls pick up the new queue.
        Field queue = VolleySingleton.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        queue.set(VolleySingleton.getInstance(RuntimeEnvironment.getApplication()), Volley.newRequestQueue(RuntimeEnvironment.getApplication(),
                new HurlStack(url -> url.replace("https://ce.school-app.example", "http://127.0.0.1:" + server.port()))));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Stores only the school code, which is all the screens under test read; no school name is
     * written.
     */
    static void logIn(String schoolCode) {
        RuntimeEnvironment.getApplication().getSharedPreferences("AppPreferences", Context.MODE_PRIVATE)
                .edit().putString("school_code", schoolCode).apply();
    }

    /**
     * Clears the active network info that the shadowed ConnectivityManager reports.
     */
    static void goOffline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    // runs the main looper until done holds, while the server answers on Volley's threads
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times, 20 ms apart, so roughly 10 s before failing; idling the main
        // looper lets Volley's queued deliveries run their listeners.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 500);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case, so "8 A"
     * also matches a longer header.
     */
    static boolean shows(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) throws Exception {
        // Loads the activity class named by the intent's component and runs it through create,
        // start and resume.
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    // the screen that the activity opened last and the extras it was given
    static String opened(Activity activity, String... extras) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call sees the
        // following launch; an absent extra prints as null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        StringBuilder opened = new StringBuilder(intent.getComponent().getShortClassName());
        for (String extra : extras)
            opened.append(' ').append(intent.getStringExtra(extra));
        return opened.toString();
    }

    static Activity next(Activity activity) throws Exception {
        // Consumes the next started intent, as opened does, and starts its screen.
        return start(shadowOf(activity).getNextStartedActivity());
    }

    // opens a student list of class 8 A, term 1, English CE, waits for its rows and taps one
    static Activity tapStudent(Class<? extends Activity> list, int row) throws Exception {
        Activity students = Robolectric.buildActivity(list, new Intent().putExtra("class", "8").putExtra("division", "A")
                .putExtra("term", "1").putExtra("subject", "English").putExtra("report_type", "CE")).setup().get();
        RecyclerView recyclerView = students.findViewById(R.id.recyclerView);
        // getChildAt counts laid-out child views, not adapter items, so this waits until the
        // wanted row is actually on screen.
        waitFor(() -> recyclerView.getChildCount() > row);
        recyclerView.getChildAt(row).performClick();
        return students;
    }
}
