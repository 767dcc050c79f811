/*
 * Shows the bank-transfer layout; the activity has no logic of its own beyond inflating that
 * layout.
 */
package com.wellenor.nala73.addmoney;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.wellenor.nala73.R;

public class BankTranfer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_tranfer);
    }
}
