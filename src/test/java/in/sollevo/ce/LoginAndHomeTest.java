/*
 * Starts the login screen through the package's launch intent and checks the stored school code
 * and the SchoolHome opened after login. It also checks the toasts for an empty field and for a
 * refused password. It then taps each home button in turn and compares the title of the screen it
 * opens, and checks that logout opens SchoolLogin and finishes home.
 */
package in.sollevo.ce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// The README's start command runs logsInAndOpensHome: the app's launcher against the school-server stand-in.
public class LoginAndHomeTest extends AppTest {
    static Activity launch(String code, String password) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Starts whichever activity the launcher intent names; logsInAndOpensHome then asserts
        // that this is SchoolLogin.
        Activity login = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ((EditText) login.findViewById(R.id.edt_code)).setText(code);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void logsInAndOpensHome() throws Exception {
        // The test expects the server data to pair S200 and hill200 with the school name Hill Top
        // School.
        Activity login = launch("S200", "hill200");
        // peek does not consume the intent, so next(login) can still take it below.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(login instanceof SchoolLogin && login.isFinishing());
        assertEquals("S200", login.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE).getString("school_code", null));
        Activity home = next(login);
        assertTrue(home instanceof SchoolHome && shows(home, "Hill Top School"));
    }

    @Test
    public void refusesAnEmptyFieldOrAWrongPassword() throws Exception {
        // An empty password is refused before any request, so this toast needs no waiting.
        launch("S100", "");
        assertEquals("Please enter the school code and password!", ShadowToast.getTextOfLatestToast());
        Activity wrong = launch("S100", "hill200");
        // The second toast appears only after the server's empty 404 reply reaches the error
        // listener, hence the wait.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Login failed. Check the school code and password.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(wrong).getNextStartedActivity());
    }

    @Test
    public void eachHomeButtonOpensItsScreenAndLogoutClosesHome() throws Exception {
        int[] buttons = {R.id.btnStudents, R.id.btnCEEntry, R.id.btnTEEntry, R.id.btnReport, R.id.btnProgressCard, R.id.btnManage, R.id.btnSettings};
        String[] titles = {"Students", "CE Entry", "TE Entry", "Report", "Progress Card", "Manage", "Settings"};
        SchoolHome home = Robolectric.buildActivity(SchoolHome.class).setup().get();
        // next consumes each started intent, so every click's screen is checked on its own.
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(titles[i], next(home).getTitle().toString());
        }
        home.findViewById(R.id.btnLogout).performClick();
        // getShortClassName gives the name relative to the package, with a leading dot.
        assertEquals(".SchoolLogin", opened(home));
        assertTrue(home.isFinishing());
    }
}
