/*
 * Lists the students of one class and division for a subject, term and report type received from
 * the launching intent, and opens GetReport for the tapped student. The flow matches
 * ProgressStudents. The views and adapter are set up, checkConnection either fetches or offers a
 * retry, the JSON array reply is parsed with Gson into the list the adapter wraps, and the adapter
 * is notified. Only school code, class and division are sent to the server. Subject, term and
 * report type are just displayed and passed on together with the student's admission number.
 */
package in.sollevo.ce;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.sollevo.ce.inc.Student;
import in.sollevo.ce.inc.StudentsAdapter;
import in.sollevo.ce.inc.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportStudents extends AppCompatActivity implements StudentsAdapter.StudentsAdapterListener {
    RelativeLayout rootLayout;
    ProgressBar progressBar;

    TextView txtClass, txtSub, txtTerm;

    /**
     * The adapter wraps this exact instance, so fetches must refill it in place rather than
     * reassign it.
     */
    private List<Student> studentList;
    private RecyclerView recyclerView;
    private StudentsAdapter mAdapter;

    /**
     * c_class and division go into the request, while subject, term and report_type are only shown
     * and forwarded.
     */
    String c_class, division, subject, term, report_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_students);

        rootLayout = findViewById(R.id.root_layout);
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recyclerView);

        studentList = new ArrayList<>();
        mAdapter = new StudentsAdapter(this, studentList, this);

        Intent intent = getIntent();
        c_class = intent.getStringExtra("class");
        division = intent.getStringExtra("division");
        subject = intent.getStringExtra("subject");
        term = intent.getStringExtra("term");
        report_type = intent.getStringExtra("report_type");

        txtClass = findViewById(R.id.txt_class);
        txtSub = findViewById(R.id.txt_sub);
        txtTerm = findViewById(R.id.txt_term);

        // Shows, for example, "8 A" for class "8" and division "A". Subject and term are shown
        // exactly as received.
        txtClass.setText(c_class + " " + division);
        txtSub.setText(subject);
        txtTerm.setText(term);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new MyDividerItemDecoration(this, LinearLayoutManager.VERTICAL, 36));
        recyclerView.setAdapter(mAdapter);

        // The fetch starts only after the adapter is attached, so the reply can update the list
        // directly.
        checkConnection();
    }

    /**
     * A null active network info means there is no network at all; otherwise it must also report
     * itself connected.
     */
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * With no network, the RETRY action runs this check again, as often as the user taps it. The
     * progress bar keeps spinning meanwhile.
     */
    private void checkConnection() {
        if (isNetworkAvailable(getApplicationContext())) {
            fetchStudents();
        } else
            Snackbar.make(rootLayout, "No Internet Connection", Snackbar.LENGTH_LONG)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkConnection();
                        }
                    }).show();
    }

    private void fetchStudents() {
        final SharedPreferences preferences = getSharedPreferences("AppPreferences", MODE_PRIVATE);
        // The school code saved in "AppPreferences" limits the query to one school; a fixed
        // default is used if none is stored.
        final String school_code = preferences.getString("school_code", "00000");
        StringRequest request = new StringRequest(Request.Method.POST, "https://ce.school-app.example/app/fetch_students.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        progressBar.setVisibility(View.GONE);
                        Gson gson = new Gson();
                        // The TypeToken keeps the List<Student> element type, so Gson builds
                        // Student objects rather than generic maps.
                        List<Student> studentsList = gson.fromJson(s, new TypeToken<List<Student>>() {
                        }.getType());
                        // Clearing first means a repeated fetch replaces the rows instead of
                        // appending duplicates.
                        studentList.clear();
                        studentList.addAll(studentsList);
                        mAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Hiding the progress bar here too stops it spinning after a failed request.
                progressBar.setVisibility(View.GONE);
                Snackbar.make(rootLayout, "Error Occured. Please Try Again.", Snackbar.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("school_code", school_code);
                params.put("class", c_class);
                params.put("division", division);
                return params;
            }
        };

        // The shared queue runs the request in the background and delivers both listeners on the
        // main thread.
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    @Override
    public void onStudentSelected(Student student) {
        // Besides the admission number, the selections made on the report screen travel with it,
        // so GetReport receives all four extras.
        Intent intent = new Intent(getApplicationContext(), GetReport.class);
        intent.putExtra("admission_no", student.getAdmissionNo());
        intent.putExtra("term", term);
        intent.putExtra("subject", subject);
        intent.putExtra("report_type", report_type);
        startActivity(intent);
    }
}
