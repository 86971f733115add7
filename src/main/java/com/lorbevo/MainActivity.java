/*
 * Sets the splash screen layout as this activity's content when it is created; it keeps no state
 * of its own.
 */
package com.lorbevo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.Lorbevo.R;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

    }


}
