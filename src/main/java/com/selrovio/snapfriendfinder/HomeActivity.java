/*
 * Shows the guest start screen and wires its two buttons to navigation. onCreate inflates
 * activity_home and then calls initViews. initViews finds both buttons and attaches click
 * listeners that start LoginActivity or RegisterActivity.
 */
package com.selrovio.snapfriendfinder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * Where guests are sent: leads to log in or to register.
 */
public class HomeActivity extends AppCompatActivity {

    Button loginButton;
    Button registerButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Must run after setContentView, because findViewById returns null before the layout is
        // inflated.
        initViews();
    }

    public void initViews() {
        loginButton = (Button) findViewById(R.id.btn_home_login_id);
        registerButton = (Button) findViewById(R.id.btn_home_register_id);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing finishes this activity, so Back from the login or register screen
                // returns here.
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), RegisterActivity.class));
            }
        });
    }
}
