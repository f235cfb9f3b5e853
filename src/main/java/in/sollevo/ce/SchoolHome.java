/*
 * Home menu screen. onClick maps each button id to the screen it opens, and onResume shows the
 * school name stored in "AppPreferences".
 */
package in.sollevo.ce;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class SchoolHome extends AppCompatActivity {
    TextView txtSchool;
    /**
     * Kept as a field so onResume can reread school_name every time this screen returns to the
     * foreground.
     */
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_home);

        txtSchool = findViewById(R.id.school_name);
        sharedPreferences = getSharedPreferences("AppPreferences", MODE_PRIVATE);
    }

    /**
     * Each id check is independent, and every branch compares a different id, so a click opens at
     * most one screen.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.btnStudents) {
            Intent intent = new Intent(getApplicationContext(), Students.class);
            startActivity(intent);
        }
        if(view.getId() == R.id.btnCEEntry){
            Intent intent = new Intent(getApplicationContext(), CE.class);
            startActivity(intent);
        }
        if(view.getId() == R.id.btnTEEntry){
            Intent intent = new Intent(getApplicationContext(), TE.class);
            startActivity(intent);
        }
        if(view.getId() == R.id.btnReport){
            Intent intent = new Intent(getApplicationContext(), Report.class);
            startActivity(intent);
        }
        if (view.getId() == R.id.btnProgressCard) {
            Intent intent = new Intent(getApplicationContext(), ProgressCard.class);
            startActivity(intent);
        }
        if (view.getId() == R.id.btnManage) {
            Intent intent = new Intent(getApplicationContext(), Manage.class);
            startActivity(intent);
        }
        if (view.getId() == R.id.btnSettings) {
            Intent intent = new Intent(getApplicationContext(), Settings.class);
            startActivity(intent);
        }
        // Logout opens the login screen and finishes this one, so Back does not return here. The
        // stored preferences are left as they were.
        if (view.getId() == R.id.btnLogout) {
            Intent intent = new Intent(getApplicationContext(), SchoolLogin.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows empty text when no school name is stored.
        txtSchool.setText(sharedPreferences.getString("school_name", ""));
    }
}
