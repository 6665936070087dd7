/*
 * Shows the animated logo for three seconds, then replaces itself with LoginActivity.
 */
package com.parse.radgram.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.parse.radgram.R;

public class SplashActivity extends AppCompatActivity implements Runnable{

    private ImageView imagemGif;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        imagemGif = findViewById(R.id.gifRadgram);
        // asGif has Glide decode the drawable as an animated GIF; fitCenter scales it to fit the
        // view and keeps its aspect ratio.
        Glide.with(this).load(R.drawable.radgram_logo_gif).asGif().fitCenter().into(imagemGif);
        // The activity is its own Runnable: a Handler made on the main thread calls run after 3000
        // ms.
        new Handler().postDelayed(this,3000);
    }

    @Override
    public void run() {
        Intent it = new Intent(SplashActivity.this,LoginActivity.class);
        startActivity(it);
        // Finishing removes the splash, so Back from login does not return to it.
        finish();
    }
}
