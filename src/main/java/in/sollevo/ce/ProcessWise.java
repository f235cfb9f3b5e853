package in.sollevo.ce;

import android.support.v7.app.AppCompatActivity;

// Shows its title only: nothing in the app says what it holds.
public class ProcessWise extends AppCompatActivity {
}
