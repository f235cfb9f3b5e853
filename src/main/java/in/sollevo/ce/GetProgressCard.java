package in.sollevo.ce;

// A student's progress card for a term: GetReport's screen with the call and extras that ProgressStudents sends.
public class GetProgressCard extends GetReport {
    @Override
    protected String page() {
        return "get_progress_card.php";
    }

    @Override
    protected String[] extras() {
        return new String[]{"admission_no", "term"};
    }
}
