package com.wellenor.nala73.fragments;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.denzcoskun.imageslider.ImageSlider;
import com.denzcoskun.imageslider.constants.ScaleTypes;
import com.denzcoskun.imageslider.models.SlideModel;
import com.wellenor.nala73.R;
import com.wellenor.nala73.addmoney.AddMoneyActivity;
import com.wellenor.nala73.addmoney.BankTranfer;
import com.wellenor.nala73.addmoney.MobileBankingActivity;
import com.wellenor.nala73.thirdlayout.LiveChatActivity;
import com.wellenor.nala73.utils.ItemModel;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlankFragment extends Fragment {
    LinearLayout addMoney, mBanking, banking, groupChat, liveChat;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    ImageSlider image_slider;
    private ViewPager2 viewPager;
    private List<SlideModel> slideModels = new ArrayList<>();
    private List<ItemModel> itemList;
    private ViewPagerAdapter adapter;
    private Handler handler;
    private Runnable runnable;
    TextView transactionText;
    Handler feedHandler = new Handler();
    Random random = new Random();
    String whatsapp2 = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getOnBackPressedDispatcher().addCallback(
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        if (getActivity() != null) {
                            getActivity().finishAffinity();
                        }
                    }
                }
        );
    }

    // Dummy data
    String[] countryCodes = {"+971", "+96", "+44", "+1", "+91"};
    String[] transactionTypes = {
            "added balance successfully",
            "withdraw successful",
            "bank transfer successful",
            "payment received"
    };


    Runnable showNextTransaction = new Runnable() {
        @Override
        public void run() {
            String code = countryCodes[random.nextInt(countryCodes.length)];
            String number = (100 + random.nextInt(900)) + "*****";
            String type = transactionTypes[random.nextInt(transactionTypes.length)];
            int amount = 50000 + random.nextInt(50000); // 50,000 to 99,999

            String message = code + number + " " + type + ": \u09f3 " + amount;
            transactionText.setText(message);

            // Optional: Flash animation
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(500);
            anim.setRepeatCount(1);
            anim.setRepeatMode(AlphaAnimation.REVERSE);

            transactionText.startAnimation(anim);

            // Repeat after 4 seconds
            feedHandler.postDelayed(this, 4000);
        }
    };


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blank, container, false);
        sharedPreferences = getActivity().getSharedPreferences("" + R.string.app_name, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        addMoney = view.findViewById(R.id.addMoney);
        mBanking = view.findViewById(R.id.mBanking);
        banking = view.findViewById(R.id.banking);
        groupChat = view.findViewById(R.id.groupChat);
        liveChat = view.findViewById(R.id.liveChat);
        image_slider = view.findViewById(R.id.image_slider);

        // Initialize ViewPager2 and add items
        viewPager = view.findViewById(R.id.viewPager);
        transactionText = view.findViewById(R.id.transactionText);

        addMoney.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), AddMoneyActivity.class);
            startActivity(intent);
        });
        mBanking.setOnClickListener(v -> {
            if (sharedPreferences.getString("serveroff", "").length() > 0) {
                serveroff(sharedPreferences.getString("serveroff", ""));
            } else {
                Intent intent = new Intent(getActivity(), MobileBankingActivity.class);
                startActivity(intent);
            }
        });
        banking.setOnClickListener(v -> {
            if (sharedPreferences.getString("serveroff", "").length() > 0) {
                serveroff(sharedPreferences.getString("serveroff", ""));
            } else {
                Intent intent = new Intent(getActivity(), BankTranfer.class);
                startActivity(intent);
            }
        });

        groupChat.setOnClickListener(v -> {
            final String whatsappWebUrl = "https://chat.whatsapp.com/" + whatsapp2;

            Intent whatsappIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(whatsappWebUrl));
            startActivity(whatsappIntent);
        });

        liveChat.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), LiveChatActivity.class);
            startActivity(intent);
        });

        image_slider.setImageList(slideModels, ScaleTypes.FIT);

        itemList = new ArrayList<>();

        adapter = new ViewPagerAdapter(getActivity(), itemList);
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();


        // Auto-scroll
        handler = new Handler();
        runnable = () -> {
            int currentItem = viewPager.getCurrentItem();
            if (currentItem < itemList.size() - 1) {
                viewPager.setCurrentItem(currentItem + 1);

            } else {
                viewPager.setCurrentItem(0);
            }
            handler.postDelayed(runnable, 3000); // Schedule the next scroll after 3 seconds
        };

        handler.postDelayed(runnable, 3000);
        if (getActivity() != null) {
            fetchExchangeRates();
            fetchImages();
            fetchServerNotices();
            fetchGroupLink();
            fetchNotice();
            fetchAccountState(sharedPreferences.getString("number", ""));
            feedHandler.post(showNextTransaction);
        }


        View sheetView = getLayoutInflater().inflate(R.layout.add_money_method_diolog_bottom, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        dialog.setContentView(sheetView);

        CardView bkash = sheetView.findViewById(R.id.bkash);
        CardView nagad = sheetView.findViewById(R.id.nagad);
        CardView rocket = sheetView.findViewById(R.id.rocket);

        bkash.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), MobileBankingActivity.class);
            MobileBankingActivity.oprator = "Bkash";
            MobileBankingActivity.trType = "Bkash";
            startActivity(intent);
            dialog.dismiss();
        });
        nagad.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), MobileBankingActivity.class);
            MobileBankingActivity.oprator = "Nagad";
            MobileBankingActivity.trType = "Nagad";
            startActivity(intent);
            dialog.dismiss();
        });
        rocket.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), MobileBankingActivity.class);
            MobileBankingActivity.oprator = "Rocket";
            MobileBankingActivity.trType = "Rocket";
            startActivity(intent);
            dialog.dismiss();
        });


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(runnable);
        feedHandler.removeCallbacks(showNextTransaction);
    }
    public void fetchGroupLink() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("WAIT....");
        progressDialog.show();
        String url = getString(R.string.MAIN_URL) + "TAkaPay/OtherSettings/getfacebook.php";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject responseObject = new JSONObject(response);

                            if (responseObject.has("error")) {
                                String errorMessage = responseObject.getString("error");
                                // Handle error, e.g., display an error message
                                System.out.println("Error: " + errorMessage);
                            } else {


                                whatsapp2 = responseObject.getString("whatsapp2");



                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        progressDialog.dismiss();
                    }
                });

        RequestQueue queue = Volley.newRequestQueue(getActivity());
        queue.add(stringRequest);
    }
    private void fetchImages() {
        String url = getString(R.string.MAIN_URL) + "TAkaPay/OtherSettings/getHomslieder.php";

        RequestQueue queue = Volley.newRequestQueue(getActivity());

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            slideModels.clear();
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject jsonObject = response.getJSONObject(i);
                                String imgFilename = jsonObject.getString("img");

                                if (getContext() != null) {
                                    slideModels.add(new SlideModel(getString(R.string.MAIN_URL) + "TAkaPay/OtherSettings/" + imgFilename, ScaleTypes.FIT));
                                }
                            }
                            image_slider.setImageList(slideModels);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        Toast.makeText(getActivity(), "Failed to fetch images", Toast.LENGTH_SHORT).show();
                    }
                }
        );

        queue.add(jsonArrayRequest);
    }

    private void fetchExchangeRates() {
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        String url = getString(R.string.MAIN_URL) + "TAkaPay/ExchangeRate/getExchange.php";
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        for(int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                jsonObject.getString("id");
                                String img = jsonObject.getString("img");
                                String counName = jsonObject.getString("counName");
                                String exRate = jsonObject.getString("exRate");
                                String exHAR =jsonObject.getString("exhar");

                                itemList.add(new ItemModel(counName, exRate, img, exHAR));


                                Log.d("img", img);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        Toast.makeText(getActivity(), "" + error, Toast.LENGTH_SHORT).show();
                    }
                }
        );

        requestQueue.add(jsonArrayRequest);

    }


    public class ViewPagerAdapter extends RecyclerView.Adapter<ViewPagerAdapter.ViewHolder> {

        private List<ItemModel> itemList;
        private Context context;

        public ViewPagerAdapter(Context context, List<ItemModel> itemList) {
            this.context = context;
            this.itemList = itemList;


        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_viewpager, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ItemModel item = itemList.get(position);
            holder.title.setText(item.getTitle());
            holder.description.setText("\u09f3 " +item.getDescription());
            Picasso.get().load(getString(R.string.MAIN_URL) + "TAkaPay/ExchangeRate/"+item.getImageUrl()).into(holder.imageView);
        }

        @Override
        public int getItemCount() {
            return itemList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView title, description;
            ImageView imageView;

            public ViewHolder(View view) {
                super(view);
                title = view.findViewById(R.id.textViewTitle);
                description = view.findViewById(R.id.textViewDescription);
                imageView = view.findViewById(R.id.imageView);
            }
        }
    }



    void serveroff() {
        new AlertDialog.Builder(getActivity())
                .setTitle("\u09b8\u09be\u09b0\u09cd\u09ad\u09be\u09b0\u09c7 \u0995\u09be\u099c \u099a\u09b2\u099b\u09c7")
                .setMessage("\u09a6\u09df\u09be \u0995\u09b0\u09c7 \u09aa\u09b0\u09c7 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8\u0964")
                .setCancelable(true)
                .setPositiveButton("\u0993\u0995\u09c7", (dialog, which) -> requireActivity().finishAffinity())
                .setOnCancelListener(dialog -> requireActivity().finishAffinity())
                .show();
    }

    public void fetchServerNotices() {
        String url = getString(R.string.MAIN_URL) + "TAkaPay/OtherSettings/getintensive.php";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject responseObject = new JSONObject(response);

                            if (responseObject.has("error")) {
                                String errorMessage = responseObject.getString("error");
                                // Handle error, e.g., display an error message
                                System.out.println("Error: " + errorMessage);
                            } else {
                                String serverNotice = responseObject.getString("serverNotice");
                                if (serverNotice.equals("OFF")) {
                                    serveroff();
                                }

                                // Format: "<download url>ver<version code>"
                                String appUpdateNotice = responseObject.getString("appUpdateNotice").trim();
                                String[] parts = appUpdateNotice.split("ver(?=\\d+$)");
                            String firstPart = parts[0];
                            String secondPart = parts[1];

                                try {
                                    PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                                    long versionCode = PackageInfoCompat.getLongVersionCode(pInfo);
                                    if (versionCode < Long.parseLong(secondPart)) {
                                        showUpdateDialog(firstPart);


                                    }

                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }


                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                });

        RequestQueue queue = Volley.newRequestQueue(getActivity());
        queue.add(stringRequest);
    }

    void showUpdateDialog(String apkUrl) {

        new AlertDialog.Builder(requireContext())
                .setTitle("\u09a8\u09a4\u09c1\u09a8 \u0986\u09aa\u09a1\u09c7\u099f")
                .setMessage("\u0985\u09cd\u09af\u09be\u09aa\u09c7 \u09a8\u09a4\u09c1\u09a8 \u09ab\u09bf\u099a\u09be\u09b0 \u09af\u09cb\u0997 \u0995\u09b0\u09be \u09b9\u09df\u09c7\u099b\u09c7\u0964 \u09aa\u09c1\u09b0\u09cb\u09a8\u09cb \u09ac\u09be\u0997 \u09ab\u09bf\u0995\u09cd\u09b8 \u0995\u09b0\u09be \u09b9\u09df\u099b\u09c7\u0964 \u0989\u09aa\u09ad\u09cb\u0997 \u0995\u09b0\u09a4\u09c7 \u098f\u0996\u09a8\u09bf \u09a8\u09a4\u09c1\u09a8 \u09ab\u09be\u0987\u09b2 \u09a1\u09be\u0989\u09a8\u09b2\u09cb\u09a1 \u0995\u09b0\u09c1\u09a8\u0964 \u09a7\u09a8\u09cd\u09af\u09ac\u09be\u09a6\u0964")
                .setPositiveButton("\u09a1\u09be\u0989\u09a8\u09b2\u09cb\u09a1", (dialog, which) -> {

                    startApkDownload(apkUrl);

                })
                .setNegativeButton("\u09ac\u09be\u09a4\u09bf\u09b2", null)
                .show();
    }

    private void startApkDownload(String url) {
        Uri uri = Uri.parse(url);

        DownloadManager.Request request = new DownloadManager.Request(uri);

        request.setTitle("APK \u09a1\u09be\u0989\u09a8\u09b2\u09cb\u09a1");
        request.setDescription("\u09a8\u09a4\u09c1\u09a8 \u09ad\u09be\u09b0\u09cd\u09b8\u09a8 \u09a1\u09be\u0989\u09a8\u09b2\u09cb\u09a1 \u09b9\u099a\u09cd\u099b\u09c7...");
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        // Save into the public Downloads directory, in place of an earlier update file
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "update.apk").delete();
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "update.apk");

        // Get the download manager service
        DownloadManager downloadManager = (DownloadManager) requireContext().getSystemService(Context.DOWNLOAD_SERVICE);
        long downloadId = downloadManager.enqueue(request);

        // Register a receiver for download completion
        requireContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (downloadId == id) {
                    context.unregisterReceiver(this);
                    // Once download is complete, get the file from external storage
                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "update.apk");
                    if (hasSameSigner(context, file)) {
                        installApk(file); // Trigger the install intent
                    } else {
                        file.delete();
                    }
                }
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
    }

    @SuppressWarnings("deprecation")
    private boolean hasSameSigner(Context context, File file) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] current = installed.signatures;
            return current != null && current.length > 0
                    && new HashSet<>(Arrays.asList(current)).equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void installApk(File file) {
        Uri apkUri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".provider", file);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Add required flags
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        requireContext().startActivity(intent);
    }


    private void fetchAccountState(String number) {
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        String url = getString(R.string.MAIN_URL) + "TAkaPay/accountlist/getUserDetails.php";
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        progressDialog.dismiss();
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                String mobNum = jsonObject.getString("mobNum");
                                String serverOffResponse = jsonObject.getString("serverOff");

                                if (mobNum.equals(number)) {
                                    String status = jsonObject.getString("userStatus");

                                    if (status.equals("block")) {
                                        String messageString =   "Example Remit Co.\n(\u0987\u09b8\u09b2\u09be\u09ae\u09c0 \u09ac\u09cd\u09af\u09be\u0982\u0995 \u09b2\u09bf\u09ae\u09bf\u099f\u09c7\u09a1 \u0985\u09a8\u09c1\u09ae\u09cb\u09a6\u09bf\u09a4)\n\n" +

                                                "\u09aa\u09cd\u09b0\u09bf\u09af\u09bc \u0997\u09cd\u09b0\u09be\u09b9\u0995,\n" +

                                                "\u09ac\u09b0\u09cd\u09a4\u09ae\u09be\u09a8\u09c7 \u0986\u09ae\u09be\u09a6\u09c7\u09b0 \u09b8\u09be\u09b0\u09cd\u09ad\u09be\u09b0\u09c7 \u09b8\u09be\u09b0\u09cd\u09ac\u09bf\u0995 \u0989\u09a8\u09cd\u09a8\u09df\u09a8 \u0993 \u09a8\u09bf\u09b0\u09be\u09aa\u09a4\u09cd\u09a4\u09be \u0986\u09aa\u09a1\u09c7\u099f \u0995\u09be\u09b0\u09cd\u09af\u0995\u09cd\u09b0\u09ae \u099a\u09b2\u09ae\u09be\u09a8 \u09b0\u09df\u09c7\u099b\u09c7\u0964\n\u098f \u0995\u09be\u09b0\u09a3\u09c7 \u0995\u09bf\u099b\u09c1 \u09b8\u09ae\u09df\u09c7\u09b0 \u099c\u09a8\u09cd\u09af \u09b2\u09c7\u09a8\u09a6\u09c7\u09a8 \u09b8\u09c7\u09ac\u09be \u09b8\u09be\u09ae\u09df\u09bf\u0995\u09ad\u09be\u09ac\u09c7 \u09ac\u09a8\u09cd\u09a7 \u09a5\u09be\u0995\u09ac\u09c7\u0964\n\n" +

                                                "\u0986\u09b8\u09cd\u09a5\u09be \u0993 \u09a7\u09c8\u09b0\u09cd\u09af\u09c7\u09b0 \u099c\u09a8\u09cd\u09af \u0986\u09a8\u09cd\u09a4\u09b0\u09bf\u0995 \u09a7\u09a8\u09cd\u09af\u09ac\u09be\u09a6\u0964\n" +

                                                "\u2014 Example Remit Co."  ;

                                        closeAppDialog(messageString);
                                        return;

                                    } else if (serverOffResponse.isEmpty() || serverOffResponse.equals("null")) {
                                        editor.remove("serveroff");
                                        editor.commit();
                                    } else {
                                        editor.putString("serveroff", serverOffResponse);
                                        editor.commit();
                                        return;
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        error.printStackTrace();
                        Toast.makeText(getActivity(), "Error: " + error, Toast.LENGTH_SHORT).show();
                    }
                });
        requestQueue.add(jsonArrayRequest);
    }

    void serveroff(String msg) {
        new AlertDialog.Builder(getActivity())
                .setTitle("Sample Wallet Co.")
                .setMessage(msg)
                .setCancelable(true)
                .setPositiveButton("\u0993\u0995\u09c7", (dialog, which) -> dialog.dismiss())
                .setOnCancelListener(dialog -> dialog.dismiss())
                .show();
    }
    void closeAppDialog(String msg) {
        new AlertDialog.Builder(getActivity())
                .setTitle("Sample Wallet Co.")
                .setMessage(msg)
                .setCancelable(true)
                .setPositiveButton("\u0993\u0995\u09c7", (dialog, which) -> requireActivity().finishAffinity())
                .setOnCancelListener(dialog -> requireActivity().finishAffinity())
                .show();
    }

    public void fetchNotice() {
        String url = getString(R.string.MAIN_URL) + "TAkaPay/OtherSettings/getNotice.php";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject responseObject = new JSONObject(response);

                            if (responseObject.has("error")) {
                                String errorMessage = responseObject.getString("error");
                                // Handle error, e.g., display an error message
                                System.out.println("Error: " + errorMessage);
                            } else {
                                String notice = responseObject.getString("notice");


                                if (notice.length() > 2) {
                                    showCustomDialog(notice);
                                }


                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                });

        RequestQueue queue = Volley.newRequestQueue(getActivity());
        queue.add(stringRequest);
    }

    private void showCustomDialog(String notice) {
        // Inflate the custom layout
        View dialogView = getLayoutInflater().inflate(R.layout.notice_diolog, null);
        TextView noticeText=dialogView.findViewById(R.id.notice);
        Button gotItButton=dialogView.findViewById(R.id.button);

        noticeText.setText(notice);


        // Build the AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        builder.setTitle("\u09a8\u09cb\u099f\u09bf\u09b6");

        // Create and show the AlertDialog
        final AlertDialog dialog = builder.create();
        dialog.show();

        // Set custom width
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT, // Full width
                    ViewGroup.LayoutParams.WRAP_CONTENT // Wrap content height
            );
        }

        gotItButton.setOnClickListener(v -> {
            dialog.dismiss();
        });


    }

}
