/*
 * Shows the activity_test layout and nothing else; it keeps no state and handles no input.
 */
package com.example.kaylyun.material;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.quametec.xinhuar.R;

public class TestActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }
}
