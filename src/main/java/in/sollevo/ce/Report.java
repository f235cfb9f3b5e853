/*
 * Builds a report query from five spinners (class, division, subject, term and report type), then
 * opens ReportStudents with the choices as intent extras. Classes load at start through a POST
 * with type "class". Picking a real class fires two more requests, for that class's divisions and
 * subjects. Each reply refills its list with a placeholder at index zero and sets a fresh adapter
 * on its spinner. validate treats index zero in class, division, subject or term as unselected. On
 * Get, a loaded interstitial ad is shown first and its close handler starts the same intent; a
 * separate text button opens ProcessWise.
 */
package in.sollevo.ce;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import in.sollevo.ce.inc.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Report extends AppCompatActivity {
    /**
     * spinTerm and spinType are read by their displayed text, while the other three are resolved
     * by position through the lists below.
     */
    Spinner spinClass, spinDiv, spinSub, spinTerm, spinType;
    TextView btnProcessWise;
    Button btnGet;

    /**
     * Each list mirrors its spinner entry for entry, so a spinner position indexes straight into
     * it. After a load, position zero holds the placeholder heading.
     */
    List<String> ar_classes, ar_divisions, ar_subjects;

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        // Without a network, the screen is finished and a Toast explains why.
        if (!isNetworkAvailable(getApplicationContext())) {
            finish();
            Toast.makeText(this, "No Internet Connection.", Toast.LENGTH_LONG).show();
        }

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The interstitial is requested up front so that it may be ready by the time Get is
        // pressed.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_int_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        ar_classes = new ArrayList<>();
        ar_divisions = new ArrayList<>();
        ar_subjects = new ArrayList<>();

        spinClass = findViewById(R.id.spin_class);
        spinDiv = findViewById(R.id.spin_div);
        spinSub = findViewById(R.id.spin_sub);
        spinTerm = findViewById(R.id.spin_term);
        spinType = findViewById(R.id.spin_type);

        load_classes();

        spinClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the "Class" placeholder and triggers no loading. For example,
                // choosing position 2 passes ar_classes.get(2) to both loaders.
                if (position > 0) {
                    // The two requests run independently, so divisions and subjects may arrive in
                    // either order. Each reply replaces only its own list and spinner.
                    load_divisions(ar_classes.get(spinClass.getSelectedItemPosition()));
                    load_subjects(ar_classes.get(spinClass.getSelectedItemPosition()));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinSub.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btnGet = findViewById(R.id.btn_get);
        btnGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validate()) {
                    // Each index is non-zero here because validate passed, so the placeholder is
                    // never sent.
                    String selected_class = ar_classes.get(spinClass.getSelectedItemPosition());
                    String selected_div = ar_divisions.get(spinDiv.getSelectedItemPosition());
                    String selected_sub = ar_subjects.get(spinSub.getSelectedItemPosition());
                    String selected_term = spinTerm.getSelectedItem().toString();
                    String selected_type = spinType.getSelectedItem().toString();
                    // Declared final so the anonymous AdListener below can capture it and start
                    // the same intent after the ad.
                    final Intent in = new Intent(getApplicationContext(), ReportStudents.class);
                    in.putExtra("class", selected_class);
                    in.putExtra("division", selected_div);
                    in.putExtra("subject", selected_sub);
                    in.putExtra("term", selected_term);
                    in.putExtra("report_type", selected_type);
                    // If no ad is ready the list opens at once; otherwise it opens from onAdClosed
                    // below.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        startActivity(in);
                    }
                    // open the student list once the interstitial is dismissed
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            // Requesting a fresh ad before leaving lets a later Get press show one
                            // again. The listener is replaced on every press, so it always holds
                            // the latest intent.
                            mInterstitialAd.loadAd(new AdRequest.Builder().build());
                            startActivity(in);
                        }
                    });
                } else
                    Toast.makeText(Report.this, "Please select all fields!", Toast.LENGTH_SHORT).show();
            }
        });

        btnProcessWise = findViewById(R.id.btn_processwise);
        btnProcessWise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(getApplicationContext(), ProcessWise.class);
                startActivity(in);
            }
        });
    }

    /**
     * Only the first four spinners are checked, so any report type passes.
     */
    private boolean validate() {
        if (spinClass.getSelectedItemPosition() == 0 ||
                spinDiv.getSelectedItemPosition() == 0 ||
                spinSub.getSelectedItemPosition() == 0 ||
                spinTerm.getSelectedItemPosition() == 0)
            return false;
        return true;
    }

    /**
     * Asks for type "class" for the stored school. The JSON reply must hold a "classes" array of
     * objects, each with a "class" field.
     */
    private void load_classes() {
        SharedPreferences preferences = getSharedPreferences("AppPreferences", MODE_PRIVATE);
        final String school_code = preferences.getString("school_code", "00000");
        StringRequest request = new StringRequest(Request.Method.POST, "https://ce.school-app.example/app/get_data.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Rebuilding from the placeholder keeps position zero meaning "nothing
                        // chosen". For example, the reply
                        // {"classes":[{"class":"8"},{"class":"9"}]} yields ["Class","8","9"].
                        ar_classes.clear();
                        ar_classes.add("Class");
                        try {
                            JSONObject obj = new JSONObject(s);
                            JSONArray dataArray = obj.getJSONArray("classes");

                            for (int i = 0; i < dataArray.length(); ++i) {
                                JSONObject dataobj = dataArray.getJSONObject(i);
                                ar_classes.add(dataobj.getString("class"));
                            }
                            spinClass.setAdapter(new ArrayAdapter<String>(Report.this, android.R.layout.simple_spinner_dropdown_item, ar_classes));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("type", "class");
                params.put("school_code", school_code);
                return params;
            }
        };

        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Same request shape as load_classes, with type "division" and the chosen class added. The
     * reply's "divisions" array fills ar_divisions behind the "Division" placeholder.
     */
    private void load_divisions(final String selected_class) {
        SharedPreferences preferences = getSharedPreferences("AppPreferences", MODE_PRIVATE);
        final String school_code = preferences.getString("school_code", "00000");
        StringRequest request = new StringRequest(Request.Method.POST, "https://ce.school-app.example/app/get_data.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Each division reply starts over from the placeholder, so choosing
                        // another class does not mix in the previous class's divisions.
                        ar_divisions.clear();
                        ar_divisions.add("Division");
                        try {
                            JSONObject obj = new JSONObject(s);
                            JSONArray dataArray = obj.getJSONArray("divisions");

                            for (int i = 0; i < dataArray.length(); ++i) {
                                JSONObject dataobj = dataArray.getJSONObject(i);
                                ar_divisions.add(dataobj.getString("division"));
                            }
                            spinDiv.setAdapter(new ArrayAdapter<String>(Report.this, android.R.layout.simple_spinner_dropdown_item, ar_divisions));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("type", "division");
                params.put("class", selected_class);
                params.put("school_code", school_code);
                return params;
            }
        };

        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Same again with type "subject". The reply key is "subjects" and the placeholder is
     * "Subject".
     */
    private void load_subjects(final String selected_class) {
        SharedPreferences preferences = getSharedPreferences("AppPreferences", MODE_PRIVATE);
        final String school_code = preferences.getString("school_code", "00000");
        StringRequest request = new StringRequest(Request.Method.POST, "https://ce.school-app.example/app/get_data.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // The subject list is rebuilt per class, so a subject index picked before
                        // a class change does not survive the new list.
                        ar_subjects.clear();
                        ar_subjects.add("Subject");
                        try {
                            JSONObject obj = new JSONObject(s);
                            JSONArray dataArray = obj.getJSONArray("subjects");

                            for (int i = 0; i < dataArray.length(); ++i) {
                                JSONObject dataobj = dataArray.getJSONObject(i);
                                ar_subjects.add(dataobj.getString("subject"));
                            }
                            spinSub.setAdapter(new ArrayAdapter<String>(Report.this, android.R.layout.simple_spinner_dropdown_item, ar_subjects));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("type", "subject");
                params.put("class", selected_class);
                params.put("school_code", school_code);
                return params;
            }
        };

        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Returns true only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }
}
