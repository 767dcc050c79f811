/*
 * Signs a user in by phone number and password, or goes straight to MainActivity when a number is
 * already saved. onCreate checks the prefs before it inflates any layout. The button handler
 * rejects empty input and then calls login, which fetches the whole user list as a JSON array with
 * Volley. It scans that list for a record whose mobNum and pass both match. On a match it saves
 * the number and email through the shared editor field and calls openMain; no match, or a network
 * error, ends in a toast.
 */
package com.wellenor.nala73.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.wellenor.nala73.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    EditText edNumber, edPass;
    Button loginButton;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The file name is the int resource id turned into decimal text, not the app name's text;
        // prefs() in the tests builds the name the same way, so both must change together.
        sharedPreferences = getSharedPreferences(R.string.app_name + "", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        // Any non-empty saved number counts as logged in, and the return comes before
        // setContentView, so no form views exist on this path.
        if (sharedPreferences.getString("number", "").length() > 0) {
            openMain();
            return;
        }
        setContentView(R.layout.activity_login);

        edNumber = findViewById(R.id.edNumber);
        edPass = findViewById(R.id.edPass);
        loginButton = findViewById(R.id.loginButton);

        loginButton.setOnClickListener(v -> {
            // Only the number is trimmed; spaces in the password are kept and must match exactly.
            String number = edNumber.getText().toString().trim();
            String pass = edPass.getText().toString();
            if (number.isEmpty() || pass.isEmpty()) {
                Toast.makeText(LoginActivity.this, "নম্বর ও পাসওয়ার্ড দিন", Toast.LENGTH_SHORT).show();
                return;
            }
            login(number, pass);
        });
    }

    private void login(String number, String pass) {
        final ProgressDialog progressDialog = new ProgressDialog(LoginActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        String url = getString(R.string.MAIN_URL) + "TAkaPay/accountlist/getUserDetails.php";
        JsonArrayRequest arrayRequest = new JsonArrayRequest(Request.Method.GET, url, null, response -> {
            progressDialog.dismiss();
            // The first record that matches wins; a record missing a field throws JSONException,
            // is skipped, and the scan goes on to the next one.
            for (int i = 0; i < response.length(); i++) {
                try {
                    JSONObject obj = response.getJSONObject(i);
                    if (number.equals(obj.getString("mobNum")) && pass.equals(obj.getString("pass"))) {
                        editor.putString("number", obj.getString("mobNum"));
                        editor.putString("email", obj.getString("email"));
                        // commit writes to disk before returning, so MainActivity and its
                        // fragments see the number as soon as they start.
                        editor.commit();
                        openMain();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reached only when no record matched, including when the array is empty.
            Toast.makeText(LoginActivity.this, "নম্বর বা পাসওয়ার্ড ভুল", Toast.LENGTH_SHORT).show();
        }, error -> {
            progressDialog.dismiss();
            Toast.makeText(LoginActivity.this, "Error: " + error, Toast.LENGTH_SHORT).show();
        });
        Volley.newRequestQueue(LoginActivity.this).add(arrayRequest);
    }

    private void openMain() {
        startActivity(new Intent(LoginActivity.this, MainActivity.class));
        // Finishing removes the login screen, so back from MainActivity does not return to it.
        finish();
    }
}
