/*
 * Checks a school code and password against login.php. On a successful reply, it stores the code
 * and the returned school name in AppPreferences, which the other screens read, and then replaces
 * itself with SchoolHome. Empty fields are refused with a toast before any request is made. Any
 * Volley error, such as the 404 the test server returns for an unknown pair, gives the failure
 * toast and leaves the screen open.
 */
package in.sollevo.ce;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.sollevo.ce.inc.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolLogin extends AppCompatActivity {
    EditText edtCode, edtPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_login);

        edtCode = findViewById(R.id.edt_code);
        edtPassword = findViewById(R.id.edt_password);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text is taken as typed and untrimmed, so a lone space counts as filled.
                final String school_code = edtCode.getText().toString();
                final String password = edtPassword.getText().toString();
                if (school_code.isEmpty() || password.isEmpty())
                    Toast.makeText(SchoolLogin.this, "Please enter the school code and password!", Toast.LENGTH_SHORT).show();
                else
                    login(school_code, password);
            }
        });
    }

    /**
     * Parameters are final so getParams, called later on Volley's thread, can send them.
     */
    private void login(final String school_code, final String password) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://ce.school-app.example/app/login.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Any non-error reply counts as success if its JSON has school_name; for
                        // example, {"school_name":"Hill Top School"} is stored with the typed
                        // code.
                        try {
                            // apply() updates the in-memory preferences at once and writes to disk
                            // later, so the screen started next already sees the code.
                            getSharedPreferences("AppPreferences", MODE_PRIVATE).edit()
                                    .putString("school_code", school_code)
                                    .putString("school_name", new JSONObject(s).getString("school_name"))
                                    .apply();
                            startActivity(new Intent(getApplicationContext(), SchoolHome.class));
                            // finish() takes the login screen off the back stack;
                            // logsInAndOpensHome checks this with isFinishing.
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(SchoolLogin.this, "Login failed. Check the school code and password.", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("school_code", school_code);
                params.put("password", password);
                return params;
            }
        };

        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }
}
