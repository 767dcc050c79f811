/*
 * Shows the signed-in user's profile and lets them change their name or password through a remote
 * PHP endpoint, using a private SharedPreferences file as the local session store. onCreate reads
 * the stored "number", and getDataMain fetches the whole user list with a GET and applies the
 * entry whose mobNum equals it, filling the header, verification badge and country and caching
 * pass and pin. Each dialog checks its input against a cached value before calling updateProfile.
 * updateProfile POSTs the change and, only in its success listener, writes the new value back
 * under the same preferences key.
 */
package com.wellenor.nala73.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.wellenor.nala73.R;
import com.wellenor.nala73.activities.LoginActivity;
import com.wellenor.nala73.seclayout.HelplineActivity;
import com.wellenor.nala73.thirdlayout.AboutActivity;
import com.hbb20.CountryCodePicker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {
    /**
     * Never attached to the layout; it is created only so getDataMain can turn a dialing code into
     * a country name.
     */
    CountryCodePicker ccp;
    RelativeLayout changeName, changePin, legDocument, support, logout;
    SharedPreferences sharedPreferences;
    /**
     * Shared by every write path, and each path calls commit, so values are saved synchronously
     * before the next read.
     */
    SharedPreferences.Editor editor;
    TextView tvText, tvCountry, tvNumber, tvStatus;
    /**
     * builder and dialog hold the most recently opened dialog; each dialog method overwrites them,
     * and the confirm handlers dismiss through the field.
     */
    AlertDialog.Builder builder;
    AlertDialog dialog;
    ImageView vericon;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // R.string.app_name is an int ID, so the file is named by that ID's digits, not the app
        // name text; any screen that builds the name this way shares the file.
        sharedPreferences = getSharedPreferences(R.string.app_name + "", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        ccp =  new CountryCodePicker(this);

        tvText = findViewById(R.id.tvText);
        tvCountry = findViewById(R.id.tvCountry);
        tvNumber = findViewById(R.id.tvNumber);

        logout = findViewById(R.id.logout);
        legDocument = findViewById(R.id.legDocument);
        support = findViewById(R.id.support);
        changePin = findViewById(R.id.changePin);
        changeName = findViewById(R.id.changeName);

        tvStatus = findViewById(R.id.tvStatus);
        vericon = findViewById(R.id.vericon);

        // With no stored number the lookup key is the empty string, so the header stays at its
        // layout defaults unless an entry's mobNum is also empty.
        getDataMain(sharedPreferences.getString("number", ""));
        // The number is shown at once from preferences rather than waiting for the fetch.
        tvNumber.setText(sharedPreferences.getString("number", ""));
        changeName.setOnClickListener(v -> {
            nameChangeDiolog();
        });
        // The changePin row opens the password-change dialog, which asks for the stored email.
        changePin.setOnClickListener(v -> {
            passChangeDiolog();
        });
        support.setOnClickListener(v -> {
            startActivity(new Intent(ProfileActivity.this, HelplineActivity.class));
        });

        legDocument.setOnClickListener(v -> {
            startActivity(new Intent(ProfileActivity.this, AboutActivity.class));
        });


        logout.setOnClickListener(v -> {
            // clear removes every key, including number, pass and pin, and commit finishes the
            // write before the login screen starts; finish drops this screen from the back stack.
            editor.clear();
            editor.commit();
            startActivity(new Intent(ProfileActivity.this, LoginActivity.class));
            finish();
        });
    }
    /**
     * Downloads every user record and scans it on the main thread for the one matching
     * inputMobile; nothing is returned, the results go straight into the views and preferences.
     */
    private void getDataMain(String inputMobile) {

        final ProgressDialog progressDialog = new ProgressDialog(ProfileActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        // A new request queue is built on each call.
        RequestQueue requestQueue = Volley.newRequestQueue(ProfileActivity.this);
        String url = getString(R.string.MAIN_URL) + "TAkaPay/accountlist/getUserDetails.php";
        JsonArrayRequest arrayRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        // Dismissed before parsing, so an empty array still closes the loading
                        // dialog.
                        progressDialog.dismiss();
                        // Parsing json
                        for (int i = 0; i < response.length(); i++) {
                            // The try wraps one element, so a malformed entry is logged and the
                            // loop moves on to the next.
                            try {

                                JSONObject obj = response.getJSONObject(i);

                                String mobNum = obj.getString("mobNum");
                                // If several entries share the number, each is applied in turn and
                                // the last one wins.
                                if(inputMobile.equals(mobNum)){
                                    String country = obj.getString("country");
                                    String name = obj.getString("name");
                                    // The value is unused, but getString still throws when the key
                                    // is absent, so a matching entry needs it. All six fields are
                                    // read before any view changes, so a missing key leaves the
                                    // screen untouched.
                                    obj.getString("userStatus");
                                    String veriType = obj.getString("veriType");
                                    String pass = obj.getString("pass");
                                    String pin = obj.getString("pin");

                                    // Only the exact text "Decline" gives Personal and NOT
                                    // VERIFIED; any other value, even an empty one, gives Agent
                                    // and VERIFIED.
                                    if(veriType.equals("Decline")){
                                        tvText.setText(name+" | Personal");
                                        tvStatus.setText("NOT VERIFIED");
                                        vericon.setVisibility(View.GONE);

                                    }else {
                                        tvText.setText(name +" | Agent");
                                        tvStatus.setText("VERIFIED");
                                        vericon.setVisibility(View.VISIBLE);

                                    }
                                    // The plus is removed so the picker can match the digits to a
                                    // dialing code; for example "+44" becomes "44".
                                    ccp.setFullNumber(country.replace("+", ""));
                                    String countryName = ccp.getSelectedCountryName();
                                    tvCountry.setText(countryName);
                                    // Cached for the dialogs, which compare user input against
                                    // these values.
                                    editor.putString("pass",pass);
                                    editor.putString("pin",pin);
                                    editor.commit();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    Toast.makeText(ProfileActivity.this, "Error: " + error, Toast.LENGTH_SHORT).show();
                }
            });
            requestQueue.add(arrayRequest);
    }


    /**
     * Asks for the current password and a new name; only when the password equals the cached
     * "pass" is the name sent to the server.
     */
    void nameChangeDiolog(){
        builder = new AlertDialog.Builder(ProfileActivity.this,R.style.CustomDialog);
        View dialogView = getLayoutInflater().inflate(R.layout.lalyout_changename, null);
        builder.setView(dialogView);
        dialog = builder.create();

        EditText edPass = dialogView.findViewById(R.id.edPass);
        EditText edName = dialogView.findViewById(R.id.edName);
        CardView confirmButton = dialogView.findViewById(R.id.confirmButton);

        dialog.show();

        confirmButton.setOnClickListener(v -> {
            String pass = edPass.getText().toString();
            String name = edName.getText().toString();

            String passreal = sharedPreferences.getString("pass","");

            if(passreal.equals(pass)){
                // The dialog closes right after the request is queued, before the server replies,
                // so a failure only shows a toast.
                updateProfile("name",sharedPreferences.getString("number",""),name);
                dialog.dismiss();
            }else {
                Toast.makeText(ProfileActivity.this, "পাসওয়ার্ড ম্যাচ করে নি", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Like the name dialog, but sends a new PIN after checking its length and the cached password.
     */
    void Pinchangediolog(){
        builder = new AlertDialog.Builder(ProfileActivity.this,R.style.CustomDialog);
        View dialogView = getLayoutInflater().inflate(R.layout.layout_changepin, null);
        builder.setView(dialogView);
        dialog = builder.create();

        EditText edPass = dialogView.findViewById(R.id.edPass);
        EditText edPin = dialogView.findViewById(R.id.edPin);
        CardView confirmButton = dialogView.findViewById(R.id.confirmButton);

        dialog.show();

        confirmButton.setOnClickListener(v -> {
            String pass = edPass.getText().toString();
            String pin = edPin.getText().toString();

            // Only the length is checked; for example, "12" stops here and the dialog stays open.
            if(pin.length() != 4) {
                edPin.setError("4 ডিজিটের পিন দিন");
                Toast.makeText(ProfileActivity.this, "4 ডিজিটের পিন দিন", Toast.LENGTH_SHORT).show();
                return;
            }
            String passreal = sharedPreferences.getString("pass","");
            if(passreal.equals(pass)){
                updateProfile("pin",sharedPreferences.getString("number",""),pin);
                dialog.dismiss();
            }else {
                Toast.makeText(ProfileActivity.this, "পাসওয়ার্ড ম্যাচ করে নি", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Identity is confirmed with the "email" preference rather than the current password;
     * getDataMain never writes that key.
     */
    void passChangeDiolog(){
        builder = new AlertDialog.Builder(ProfileActivity.this,R.style.CustomDialog);
        View dialogView = getLayoutInflater().inflate(R.layout.pass_change_dialog, null);
        builder.setView(dialogView);
        dialog = builder.create();

        EditText edEmail = dialogView.findViewById(R.id.edEmail);
        EditText edNewPass = dialogView.findViewById(R.id.edNewPass);
        EditText edConPass = dialogView.findViewById(R.id.edConPass);
        CardView confirmButton = dialogView.findViewById(R.id.confirmButton);

        dialog.show();

        confirmButton.setOnClickListener(v -> {
            String email = edEmail.getText().toString();
            String newPass = edNewPass.getText().toString();
            String conPass = edConPass.getText().toString();

            // Checked before the email, so a mismatched pair never reaches the identity check.
            if(!newPass.equals(conPass)){
                Toast.makeText(ProfileActivity.this, "পাসওয়ার্ড ম্যাচ করে নি", Toast.LENGTH_SHORT).show();
                edNewPass.setError("ম্যাচ করে নি");
                edConPass.setError("ম্যাচ করে নি");
                return;
            }
            String emailreal = sharedPreferences.getString("email","");
            if(emailreal.equals(email)){
                // conPass is sent; it equals newPass at this point.
                updateProfile("pass",sharedPreferences.getString("number",""),conPass);
                dialog.dismiss();
            }else {
                Toast.makeText(ProfileActivity.this, "ইমেইল ম্যাচ করে নি", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Posts one field change to the server; type is both the "type" value and the key carrying the
     * new value, and it is the preferences key updated on success.
     */
    private void updateProfile(String type,String mobNum,String value) {
        final ProgressDialog loading = new ProgressDialog(ProfileActivity.this);
        loading.setMessage("Loading...");
        loading.show();
        // The same endpoint serves name, pin and pass; the "type" parameter tells the server which
        // field to change.
        String url = getString(R.string.MAIN_URL)+"TAkaPay/accountlist/updatePin.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            loading.dismiss();
            Log.d("Response", response);

            // The response body is only logged, not checked, before the local value is replaced.
            editor.putString(type,value);
            editor.commit();
        }, error -> {
            loading.dismiss();
            Log.e("Error", error.toString());
            Toast.makeText(ProfileActivity.this, "Error: " + error, Toast.LENGTH_SHORT).show();
        }) {

            @Override
            protected Map<String, String> getParams() {
                // For example, type "pin" with value "1234" posts type=pin, mobNum=<number> and
                // pin=1234.
                Map<String, String> params = new HashMap<>();
                params.put("type", type);
                params.put("mobNum", mobNum);
                params.put(type, value);
                return params;
            }
        };

        // Each update uses its own new request queue.
        Volley.newRequestQueue(ProfileActivity.this).add(stringRequest);

    }

}
