/*
 * Opens ReportStudents and ProgressStudents for class 8 A of school S100 and taps the first and
 * second rows. It checks the list's header text, and the student and marks shown on each report or
 * progress card that opens. A last test covers a stopped server and a lost network.
 */
package in.sollevo.ce;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StudentsTest extends AppTest {
    @Test
    public void reportStudentsListTheClassAndOpenEachOnesReport() throws Exception {
        logIn("S100");
        // first comes from row 0 of one list; second comes from row 1 of a second list, each
        // screen started from its own tapped intent.
        Activity students = tapStudent(ReportStudents.class, 0), first = next(students);
        Activity second = next(tapStudent(ReportStudents.class, 1));
        // Besides the header and a listed name, the test checks that a name outside 8 A is absent.
        assertTrue(shows(students, "8 A") && shows(students, "English") && shows(students, "Rahul Nair") && !shows(students, "Meera Das"));
        waitFor(() -> shows(first, "Anu Thomas") && shows(second, "Rahul Nair"));
        assertTrue(shows(first, "English, CE: 18"));
    }

    @Test
    public void progressStudentsListTheClassAndOpenEachOnesProgressCard() throws Exception {
        logIn("S100");
        Activity students = tapStudent(ProgressStudents.class, 0), first = next(students);
        Activity second = next(tapStudent(ProgressStudents.class, 1));
        assertTrue(shows(students, "Term 1") && shows(students, "Rahul Nair") && !shows(students, "Meera Das"));
        waitFor(() -> shows(first, "Anu Thomas") && shows(second, "Rahul Nair"));
        // CE 18 plus TE 64 gives Total 82, summed per subject on the server.
        assertTrue(shows(first, "English: CE 18, TE 64, Total 82"));
    }

    @Test
    public void showNoNetworkWithRetryAndServerErrors() throws Exception {
        // With the server stopped, the requests fail to connect, and both the list and the report
        // show the error Snackbar.
        server.stop();
        Activity list = Robolectric.buildActivity(ProgressStudents.class, new Intent()).setup().get();
        waitFor(() -> shows(list, "Error Occured. Please Try Again."));
        Activity report = Robolectric.buildActivity(GetReport.class).setup().get();
        waitFor(() -> shows(report, "Error Occured. Please Try Again."));
        goOffline();
        // Offline, ReportStudents is expected to show a no-connection message with a RETRY action.
        Activity offline = Robolectric.buildActivity(ReportStudents.class, new Intent()).setup().get();
        waitFor(() -> shows(offline, "No Internet Connection") && shows(offline, "RETRY"));
    }
}
