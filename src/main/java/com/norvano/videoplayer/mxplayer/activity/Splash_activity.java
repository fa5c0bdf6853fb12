/*
 * Splash screen that initialises mobile ads, checks connectivity once, and sets the interstitial
 * ad unit only when online. After 500 ms, if neither storage permission is held, it asks for both
 * with code 100. Otherwise it goes on: online, it loads the interstitial and opens FirstActivity
 * once the load succeeds or fails; offline, it opens FirstActivity after a further 1200 ms.
 * Results for code 100 either open FirstActivity after 2000 ms or ask again. The interstitial is
 * kept in a static field.
 */
package com.norvano.videoplayer.mxplayer.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.norvano.videoplayer.mxplayer.R;

public class Splash_activity extends AppCompatActivity {
    /**
     * Static field, replaced with a new instance on every onCreate.
     */
    public static InterstitialAd interstitialAd;

    /**
     * Returns false when there is no active network, and true only when the active network reports
     * that it is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();

    }

    /**
     * Both the load-failure callback and onAdLoaded open FirstActivity after 500 ms and finish this
     * screen, so a failed load still leads on.
     */
    public void loadInterstitialAd() {

        // Only called on the online path, the one where onCreate set an ad unit id.
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            // Closed, left-application, opened and clicked callbacks are no-ops; navigation
            // depends only on load success or failure.
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d("failetoload",""+loadAdError.getMessage());
                // The Handler posts to the looper of the thread running this callback.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        Intent intent = new Intent(Splash_activity.this, FirstActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, 500);

            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdLoaded() {
                // On success, FirstActivity opens after the same 500 ms delay used on failure.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        Intent intent = new Intent(Splash_activity.this, FirstActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, 500);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        MobileAds.initialize(this);
        interstitialAd = new InterstitialAd(this);
        // connectivity is checked once, when the splash screen is created
        final boolean networkAvailable = isNetworkAvailable(Splash_activity.this);
        if(networkAvailable)
        {
            // Offline, no ad unit id is set, and the offline path never loads an ad.
            interstitialAd.setAdUnitId(getResources().getString((R.string.interstital_one)));
        }

        // Every path is decided 500 ms after creation.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (networkAvailable) {

                    // Asks only when both permissions are missing; with either one held, the flow
                    // goes on as if granted.
                    if ((ContextCompat.checkSelfPermission(Splash_activity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(Splash_activity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                        // Asked also when a rationale is due, after an earlier denial.
                        // Code 100 must match the case handled in onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(Splash_activity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                    } else {

                        // From here, navigation waits on the ad callbacks in loadInterstitialAd.
                        loadInterstitialAd();

                    }

                } else {
                    if ((ContextCompat.checkSelfPermission(Splash_activity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(Splash_activity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                        ActivityCompat.requestPermissions(Splash_activity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                    } else {
                        // Offline with permissions, FirstActivity opens 1200 ms after the first
                        // 500 ms delay, about 1700 ms after onCreate.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                {
                                    Intent intent = new Intent(Splash_activity.this, FirstActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }, 1200);
                    }

                }
            }
        }, 500);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only code 100 is handled; other request codes do nothing.
        switch (requestCode) {
            case 100: {

                // grantResults[0] is the result for READ_EXTERNAL_STORAGE, the first name in the
                // request array; the WRITE result at index 1 is not checked. An empty array, as
                // when the request is interrupted, falls to the else branch.
                if (grantResults.length > 0
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE))) {
                    // After a grant, or a denial the system will not ask again ("don't ask
                    // again"), FirstActivity opens after 2000 ms without loading an ad, even when
                    // online.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            {
                                Intent intent = new Intent(Splash_activity.this, FirstActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }, 2000);
                } else {
                    // A denial that may still be asked again asks with the same code, so the
                    // prompt repeats until it is granted or the user stops the system asking.
                    ActivityCompat.requestPermissions(Splash_activity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);

                }
                return;
            }


        }
    }
}
