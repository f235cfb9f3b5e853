/*
 * Checks the two pick screens: Report, with class, division, subject, term and type, and
 * ProgressCard, with class, division and term. Each test waits for the server's lists, chooses
 * positions, taps Get and compares the launched class and extras. The tests also cover the toast
 * for missing picks, Report's ProcessWise button, and Report closing with a toast when offline.
 */
package in.sollevo.ce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SelectionTest extends AppTest {
    @Test
    public void reportPicksOpenTheStudentList() throws Exception {
        logIn("S100");
        Report report = Robolectric.buildActivity(Report.class).setup().get();
        Spinner classes = report.findViewById(R.id.spin_class), divisions = report.findViewById(R.id.spin_div), subjects = report.findViewById(R.id.spin_sub);
        // A count of 3 is the hint plus two classes for S100; selection 1 takes the first real
        // class.
        waitFor(() -> classes.getCount() == 3);
        classes.setSelection(1);
        // Choosing a class loads both divisions and subjects, and each count includes its hint.
        waitFor(() -> divisions.getCount() == 3 && subjects.getCount() == 3);
        divisions.setSelection(2);
        subjects.setSelection(2);
        ((Spinner) report.findViewById(R.id.spin_term)).setSelection(1);
        ((Spinner) report.findViewById(R.id.spin_type)).setSelection(1);
        report.findViewById(R.id.btn_get).performClick();
        // Extras print in the order they are asked for; division position 2 gives B, term position
        // 1 gives 1, and type position 1 gives TE.
        assertEquals(".ReportStudents 8 B Maths 1 TE", opened(report, "class", "division", "subject", "term", "report_type"));
    }

    @Test
    public void reportRefusesMissingPicksOpensProcessWiseAndClosesWithoutNetwork() {
        // Nothing is selected, so Get is refused before any list arrives.
        Report report = Robolectric.buildActivity(Report.class).setup().get();
        report.findViewById(R.id.btn_get).performClick();
        assertEquals("Please select all fields!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(report).getNextStartedActivity());
        report.findViewById(R.id.btn_processwise).performClick();
        assertEquals(".ProcessWise", opened(report));

        goOffline();
        // Offline, a newly built Report finishes during setup and leaves the toast checked next.
        assertTrue(Robolectric.buildActivity(Report.class).setup().get().isFinishing());
        assertEquals("No Internet Connection.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void progressCardRefusesMissingPicksThenOpensTheStudentList() throws Exception {
        logIn("S200");
        ProgressCard progressCard = Robolectric.buildActivity(ProgressCard.class).setup().get();
        Spinner classes = progressCard.findViewById(R.id.spin_class), divisions = progressCard.findViewById(R.id.spin_div);
        // S200 has one class, so the count with the hint is 2.
        waitFor(() -> classes.getCount() == 2);
        classes.setSelection(1);
        waitFor(() -> divisions.getCount() == 2);
        divisions.setSelection(1);
        progressCard.findViewById(R.id.btn_get).performClick();
        // The term is still on its hint, so the same toast appears and nothing starts.
        assertEquals("Please select all fields!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(progressCard).getNextStartedActivity());
        ((Spinner) progressCard.findViewById(R.id.spin_term)).setSelection(3);
        progressCard.findViewById(R.id.btn_get).performClick();
        assertEquals(".ProgressStudents 8 C 3", opened(progressCard, "class", "division", "term"));
    }
}
