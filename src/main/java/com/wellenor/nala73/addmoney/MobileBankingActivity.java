/*
 * Shows the mobile-banking layout; the public static oprator and trType fields are process-wide
 * and are never read or written in this class.
 */
package com.wellenor.nala73.addmoney;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.wellenor.nala73.R;

public class MobileBankingActivity extends AppCompatActivity {
    public static String oprator, trType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_banking);
    }
}
