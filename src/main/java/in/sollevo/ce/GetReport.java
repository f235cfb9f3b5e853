/*
 * Posts the stored school code and every extra named by extras(), copied from the launching
 * intent, to the server page named by page(). It then shows the reply rendered as HTML in
 * txt_report, or shows a Snackbar on a Volley error. GetProgressCard overrides only those two
 * methods, so this onCreate serves both report kinds. The progress bar is hidden in both outcomes,
 * and nothing retries.
 */
package in.sollevo.ce;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.sollevo.ce.inc.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

// A student's report from the server; GetProgressCard differs only in its call and extras.
public class GetReport extends AppCompatActivity {
    ProgressBar progressBar;
    TextView txtReport;

    /**
     * Page name appended to the app's base address; GetProgressCard swaps it for its own page.
     */
    protected String page() {
        return "get_report.php";
    }

    /**
     * Intent extra names forwarded as POST fields under the same names; getStringExtra gives null
     * for an absent one, which goes into the map as is.
     */
    protected String[] extras() {
        return new String[]{"admission_no", "term", "subject", "report_type"};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_report);

        progressBar = findViewById(R.id.progressBar);
        txtReport = findViewById(R.id.txt_report);

        // Built once here and handed back by getParams, which Volley calls later on its own
        // thread.
        final Map<String, String> params = new HashMap<>();
        // Falls back to "00000" when no login has stored a school code.
        params.put("school_code", getSharedPreferences("AppPreferences", MODE_PRIVATE).getString("school_code", "00000"));
        for (String extra : extras())
            params.put(extra, getIntent().getStringExtra(extra));

        StringRequest request = new StringRequest(Request.Method.POST, "https://ce.school-app.example/app/" + page(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        progressBar.setVisibility(View.GONE);
                        // Html.fromHtml turns the reply's tags such as h3, p and br into styled
                        // text.
                        txtReport.setText(Html.fromHtml(s));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressBar.setVisibility(View.GONE);
                Snackbar.make(txtReport, "Error Occured. Please Try Again.", Snackbar.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };

        // The shared queue sends the call off the main thread; Volley delivers both listeners back
        // on the main thread.
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }
}
