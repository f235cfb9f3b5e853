/*
 * Lets the user pick a class, a division and a term, then opens ProgressStudents with those three
 * as extras. Classes are fetched from get_data.php when the screen opens. Picking a real class,
 * not the hint at index 0, fetches that class's divisions into the second spinner. Each fetched
 * list keeps its hint at index 0, so list positions match spinner positions, and the click handler
 * reads values back from ar_classes and ar_divisions by position. No code here fills the term
 * spinner.
 */
package in.sollevo.ce;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.sollevo.ce.inc.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgressCard extends AppCompatActivity {
    Spinner spinClass, spinDiv, spinTerm;

    /**
     * Back the two fetched spinners; load() clears and refills them in place, index 0 always
     * holding the hint.
     */
    List<String> ar_classes = new ArrayList<>(), ar_divisions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress_card);

        spinClass = findViewById(R.id.spin_class);
        spinDiv = findViewById(R.id.spin_div);
        spinTerm = findViewById(R.id.spin_term);

        // Classes need no selected class, so null keeps the class field out of the request.
        load("class", null, spinClass, ar_classes);

        spinClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the hint, so choosing it fetches nothing and the division spinner
                // keeps its previous list.
                if (position > 0)
                    load("division", ar_classes.get(position), spinDiv, ar_divisions);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        findViewById(R.id.btn_get).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every spinner must be past its hint; for example, class 1, division 1 and term 0
                // gives the toast and starts nothing, as SelectionTest checks.
                if (spinClass.getSelectedItemPosition() > 0 && spinDiv.getSelectedItemPosition() > 0 && spinTerm.getSelectedItemPosition() > 0) {
                    Intent in = new Intent(getApplicationContext(), ProgressStudents.class);
                    // Class and division come from the backing lists at the selected position,
                    // while the term is sent as the spinner's displayed text.
                    in.putExtra("class", ar_classes.get(spinClass.getSelectedItemPosition()));
                    in.putExtra("division", ar_divisions.get(spinDiv.getSelectedItemPosition()));
                    in.putExtra("term", spinTerm.getSelectedItem().toString());
                    startActivity(in);
                } else
                    Toast.makeText(ProgressCard.this, "Please select all fields!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // loads the classes, or the divisions of selected_class, into the spinner behind a hint item
    private void load(final String type, final String selected_class, final Spinner spinner, final List<String> items) {
        // Read once when load runs; getParams runs later on Volley's thread and uses this captured
        // copy.
        final String school_code = getSharedPreferences("AppPreferences", MODE_PRIVATE).getString("school_code", "00000");
        StringRequest request = new StringRequest(Request.Method.POST, "https://ce.school-app.example/app/get_data.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Clearing on each reply makes a newly picked class replace the earlier
                        // divisions rather than add to them.
                        items.clear();
                        items.add(type.equals("class") ? "Class" : "Division");
                        try {
                            // The array key is the plural of type, and each element holds its
                            // value under type itself; for example, {"classes":[{"class":"8"}]}
                            // gives the items Class and 8.
                            JSONArray dataArray = new JSONObject(s).getJSONArray(type.equals("class") ? "classes" : "divisions");
                            for (int i = 0; i < dataArray.length(); ++i)
                                items.add(dataArray.getJSONObject(i).getString(type));
                            // A fresh adapter each time puts the spinner back on its first item,
                            // the hint.
                            spinner.setAdapter(new ArrayAdapter<String>(ProgressCard.this, android.R.layout.simple_spinner_dropdown_item, items));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Network errors show nothing, and the spinner keeps what it had.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("type", type);
                params.put("school_code", school_code);
                // Only division lookups carry a class.
                if (selected_class != null)
                    params.put("class", selected_class);
                return params;
            }
        };

        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }
}
