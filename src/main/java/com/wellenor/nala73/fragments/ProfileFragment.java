/*
 * Fragment form of the profile screen: it fills the header from a fetched user list and lets the
 * user change their name or password through a remote PHP endpoint. onCreateView reads "number"
 * from a private SharedPreferences file, wires the row clicks, and starts getDataMain, which
 * applies the matching record and caches pass and pin. The dialog methods check input against
 * cached values and then call updateProfile, which POSTs the change and writes the new value to
 * preferences only on a success response. Every view and dialog uses the host activity as its
 * context, so this code runs only while the fragment is attached.
 */
package com.wellenor.nala73.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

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

public class ProfileFragment extends Fragment {
    /**
     * Never added to the layout; it exists only to turn a dialing code into a country name for
     * tvCountry.
     */
    CountryCodePicker ccp;
    RelativeLayout changeName, changePin, legDocument, support, agentList;
    SharedPreferences sharedPreferences;
    /**
     * Every write is followed by commit, so preferences are on disk before the next read or before
     * logout navigates away.
     */
    SharedPreferences.Editor editor;
    TextView tvText, tvCountry, tvNumber, tvStatus;
    /**
     * Hold the latest dialog; opening another one replaces them, and the confirm handlers dismiss
     * whatever dialog the field holds.
     */
    AlertDialog.Builder builder;
    AlertDialog dialog;
    CardView logout;


    /**
     * All setup is in onCreateView, so it, and the fetch, run again each time the view is
     * recreated.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        // getActivity() is non-null here because onCreateView runs while attached. Using the
        // app_name resource ID with + "" names the file by the ID's digits, and other screens that
        // do the same share it.
        sharedPreferences = getActivity().getSharedPreferences(R.string.app_name + "", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        ccp =  new CountryCodePicker(getActivity());

        tvText = rootView.findViewById(R.id.tvText);
        tvCountry = rootView.findViewById(R.id.tvCountry);
        tvNumber = rootView.findViewById(R.id.tvNumber);

        logout = rootView.findViewById(R.id.logout);
        legDocument = rootView.findViewById(R.id.legDocument);
        support = rootView.findViewById(R.id.support);
        changePin = rootView.findViewById(R.id.changePin);
        changeName = rootView.findViewById(R.id.changeName);
        agentList = rootView.findViewById(R.id.agentList);

        tvStatus = rootView.findViewById(R.id.tvStatus);

        // An empty stored number becomes the lookup key, and then only an entry whose mobNum is
        // empty would match.
        getDataMain(sharedPreferences.getString("number", ""));
        // Shown right away from preferences, independent of the network result.
        tvNumber.setText(sharedPreferences.getString("number", ""));
        changeName.setOnClickListener(v -> {
            nameChangeDiolog();
        });
        changePin.setOnClickListener(v -> {
            // The changePin row opens the password-change dialog, which needs the stored email.
            passChangeDiolog();
        });
        support.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), HelplineActivity.class));
        });

        legDocument.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), AboutActivity.class));
        });


        logout.setOnClickListener(v -> {
            // Clearing wipes every cached key; commit makes it synchronous so the login screen
            // starts with an empty store, and finishing the host activity removes this screen.
            editor.clear();
            editor.commit();
            startActivity(new Intent(getActivity(), LoginActivity.class));
            getActivity().finish();
        });
        // Opens a fixed web address with ACTION_VIEW; it needs an installed app that handles web
        // links.
        agentList.setOnClickListener(v -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://agents.example/"));
            startActivity(i);
        });

        return rootView;
    }


    /**
     * Fetches all user records and looks for the one whose mobNum equals inputMobile, updating the
     * views and caching credentials; results are applied in the callback, not returned.
     */
    private void getDataMain(String inputMobile) {

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        // A fresh queue is created per call, tied to the host activity.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        String url = getString(R.string.MAIN_URL) + "TAkaPay/accountlist/getUserDetails.php";
        JsonArrayRequest arrayRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        // Dismissed first, so an empty array or a parse error still clears the
                        // loading dialog.
                        progressDialog.dismiss();
                        // Parsing json
                        for (int i = 0; i < response.length(); i++) {
                            // Errors are caught per element: one bad record is logged and the loop
                            // continues with the next.
                            try {

                                JSONObject obj = response.getJSONObject(i);

                                String mobNum = obj.getString("mobNum");
                                // Every matching record is applied, so with duplicates the last
                                // one decides what is shown and cached.
                                if(inputMobile.equals(mobNum)){
                                    String country = obj.getString("country");
                                    String name = obj.getString("name");
                                    // Discarded, but it still throws if the key is missing; all
                                    // fields are read before any view is touched, so such a record
                                    // changes nothing.
                                    obj.getString("userStatus");
                                    String veriType = obj.getString("veriType");
                                    String pass = obj.getString("pass");
                                    String pin = obj.getString("pin");

                                    // Exactly "Decline" shows Personal and NOT VERIFIED; anything
                                    // else, including an empty value, shows Agent and VERIFIED.
                                    if(veriType.equals("Decline")){
                                        tvText.setText(name+" | Personal");
                                        tvStatus.setText("NOT VERIFIED");

                                    }else {
                                        tvText.setText(name +" | Agent");
                                        tvStatus.setText("VERIFIED");
                                    }
                                    // Removing the plus lets the picker resolve the digits; "+44"
                                    // is passed as "44".
                                    ccp.setFullNumber(country.replace("+", ""));
                                    String countryName = ccp.getSelectedCountryName();
                                    tvCountry.setText(countryName);
                                    // Later dialogs compare typed values against these cached
                                    // strings.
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
                    // The dialog's context is the activity passed at creation, so the toast still
                    // has a context.
                    Toast.makeText(progressDialog.getContext(), "Error: " + error, Toast.LENGTH_SHORT).show();
                }
            });
            requestQueue.add(arrayRequest);
    }


    /**
     * Confirms the current password against the cached "pass" and then posts the new name; on a
     * mismatch the dialog stays open.
     */
    void nameChangeDiolog(){
        builder = new AlertDialog.Builder(getActivity(),R.style.CustomDialog);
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
                // The dialog closes as soon as the request is queued, so a server error appears
                // only as a toast afterwards.
                updateProfile("name",sharedPreferences.getString("number",""),name);
                dialog.dismiss();
            }else {
                Toast.makeText(getActivity(), "পাসওয়ার্ড ম্যাচ করে নি", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Sends a new PIN once it is exactly four characters long and the password matches the cached
     * value.
     */
    void Pinchangediolog(){
        builder = new AlertDialog.Builder(getActivity(),R.style.CustomDialog);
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

            // Only length is tested; "12345" is rejected here and the dialog remains open.
            if(pin.length() != 4) {
                edPin.setError("4 ডিজিটের পিন দিন");
                Toast.makeText(getActivity(), "4 ডিজিটের পিন দিন", Toast.LENGTH_SHORT).show();
                return;
            }
            String passreal = sharedPreferences.getString("pass","");
            if(passreal.equals(pass)){
                updateProfile("pin",sharedPreferences.getString("number",""),pin);
                dialog.dismiss();
            }else {
                Toast.makeText(getActivity(), "পাসওয়ার্ড ম্যাচ করে নি", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * The new password is accepted when both entries match and the typed email equals the "email"
     * preference, which getDataMain does not set.
     */
    void passChangeDiolog(){
        builder = new AlertDialog.Builder(getActivity(),R.style.CustomDialog);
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

            // Runs before the email check, so mismatched entries never reach updateProfile.
            if(!newPass.equals(conPass)){
                Toast.makeText(getActivity(), "পাসওয়ার্ড ম্যাচ করে নি", Toast.LENGTH_SHORT).show();
                edNewPass.setError("ম্যাচ করে নি");
                edConPass.setError("ম্যাচ করে নি");
              return;
            }
            String emailreal = sharedPreferences.getString("email","");
            if(emailreal.equals(email)){
                // conPass is sent; it is identical to newPass at this point.
                updateProfile("pass",sharedPreferences.getString("number",""),conPass);
                dialog.dismiss();
            }else {
                Toast.makeText(getActivity(), "ইমেইল ম্যাচ করে নি", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts one field change; type is both the "type" parameter and the key for the new value, and
     * it is the preferences key overwritten on success.
     */
    private void updateProfile(String type,String mobNum,String value) {
        final ProgressDialog loading = new ProgressDialog(getActivity());
        loading.setMessage("Loading...");
        loading.show();
        // One endpoint handles name, pin and pass, chosen by the "type" parameter.
        String url = getString(R.string.MAIN_URL)+"TAkaPay/accountlist/updatePin.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            loading.dismiss();
            Log.d("Response", response);

            // The body is logged but not examined before the local value is replaced.
            editor.putString(type,value);
            editor.commit();
        }, error -> {
            loading.dismiss();
            Log.e("Error", error.toString());
            // The loading dialog's context is the host activity, so it serves as the toast
            // context.
            Toast.makeText(loading.getContext(), "Error: " + error, Toast.LENGTH_SHORT).show();
        }) {

            @Override
            protected Map<String, String> getParams() {
                // For example, type "name" with value "Rafi" posts type=name, mobNum=<number> and
                // name=Rafi.
                Map<String, String> params = new HashMap<>();
                params.put("type", type);
                params.put("mobNum", mobNum);
                params.put(type, value);
                return params;
            }
        };

        // Each update builds its own request queue on the host activity.
        Volley.newRequestQueue(getActivity()).add(stringRequest);

    }
}
