/*
 * Runs the launch screen. It goes fullscreen, records the display size into Constant and asks for
 * storage and internet permissions. After a short delay it either posts a registration request to
 * a backend or, when offline, goes straight on. A success reply is saved through Constant, an
 * update reply shows a dialog that opens a URI taken from the reply, and any other status, a
 * network error or an unparsable reply falls back to onExits. The success path and onExits both
 * open FirstActivity through an interstitial chain of Google Mobile Ads, Facebook and Appnext,
 * each failure passing to the next, with no progress dialog, and the chain ends by finishing the
 * splash.
 */
package com.jalsanex.christmassong;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
import com.jalsanex.christmassong.permissionhelper.ActivityManagePermission;
import com.jalsanex.christmassong.permissionhelper.PermissionResult;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends ActivityManagePermission {

    /**
     * Set in onStart and cleared in onPause, onStop and onDestroy. A loaded ad is shown only while
     * it is true; otherwise FirstActivity opens without the ad. Because it is set back in onStart
     * rather than onResume, it stays false after a pause that is not followed by a stop.
     */
    private boolean canLoadInterstitial = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Stored in pixels for the orientation the screen has at launch.
        Constant.screenWidth = metrics.widthPixels;
        Constant.screenHeight = metrics.heightPixels;

        // INTERNET is a normal permission granted at install, so in practice the runtime request
        // is for the two storage permissions.
        askCompactPermissions(
                new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.INTERNET"},
                new PermissionResult() {
                    @Override
                    public void permissionGranted() {

                        // Granted and denied take the same path: after 500 ms, getID if a network
                        // is reported, onExits otherwise. Only a permanent denial stops the flow.
                        new Handler().postDelayed(() -> {
                            if (Constant.isNetworkAvailable(SplashScreen.this)) {
                                getID();
                            } else {
                                onExits();
                            }
                        }, 500);
                    }

                    @Override
                    public void permissionDenied() {
                        new Handler().postDelayed(() -> {
                            if (Constant.isNetworkAvailable(SplashScreen.this)) {
                                getID();
                            } else {
                                onExits();
                            }
                        }, 500);

                    }

                    @Override
                    public void permissionForeverDenied() {
                        // Finishes without making the request, so neither the ad chain nor
                        // FirstActivity is reached on this path.
                        Toast.makeText(SplashScreen.this, "We can not work without storage permission permission!", Toast.LENGTH_SHORT).show();
                        SplashScreen.this.finish();
                        SplashScreen.this.openSettingsApp(SplashScreen.this);
                    }
                });

    }

    final void getID() {
        // Form-encoded POST. A network error takes the same onExits path as an unrecognised reply.
        // The system property getTikoID.url, where set, points the request at another backend.
        final StringRequest strReq = new StringRequest(Request.Method.POST,
                System.getProperty("getTikoID.url", "https://backend.example/android/api/getTikoID"), response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // The status is lowercased first, so "Success" or "SUCCESS" match too. A reply
                // without a status key throws JSONException and goes to onExits.
                if ("success".equals(jsonObject.getString("status").toLowerCase())) {
                    // The raw response string is stored unchanged, then read back through
                    // Constant.getData before FirstActivity opens.
                    Constant.saveData(SplashScreen.this, response);
                    Constant.getData(this);

                    Intent intent = new Intent();
                    intent.setClass(SplashScreen.this, FirstActivity.class);
                    intent.putExtra("isStart", true);
                    showInterstitial(intent);
                } else if ("update".equals(jsonObject.getString("status").toLowerCase())) {
                    // The package_name value goes to Uri.parse unchanged, so it must be a full URI
                    // that some installed app can view.
                    showDialog(SplashScreen.this, jsonObject.getString("package_name"));
                } else {
                    // Any other status, e.g. "error", takes the same path as a missing network.
                    onExits();
                }
            } catch (JSONException e) {
                onExits();
            }
        }, error -> onExits()) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("app_name", getString(R.string.app_name));
                params.put("package_name", getPackageName());
                // version_code is always sent as "1", whatever build is installed.
                params.put("version_code", "1");
                return params;
            }
        };
        // 10 s for the connection and the answer, 20 s for the one retry, then the request fails
        // and onExits runs.
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        strReq.setRetryPolicy(policy);

        // Each call builds a new Volley queue just for this request.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(strReq);
    }

    /**
     * Fallback for no network, a failed request or an unrecognised reply. It opens FirstActivity
     * the same way a success reply does but skips saveData, so nothing from the backend is stored.
     */
    final void onExits() {
        Constant.getData(this);
        Intent intent = new Intent();
        intent.setClass(SplashScreen.this, FirstActivity.class);
        intent.putExtra("isStart", true);
        showInterstitial(intent);
    }

    @Override
    protected void onStart() {
        canLoadInterstitial = true;
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        canLoadInterstitial = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        canLoadInterstitial = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        canLoadInterstitial = false;
    }

    /**
     * Same chain as the home screen's, but with no progress dialog and no dismiss calls. A failed
     * Google load goes to showFacebookInterstitial, and an empty ad unit id or a setup exception
     * opens FirstActivity at once.
     */
    private void showInterstitial(final Intent intent) {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd interstitial = new InterstitialAd(this);
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                    // The ad is shown only while the splash is in front; otherwise FirstActivity
                    // opens directly and the splash finishes.
                    if (interstitial.isLoaded() && canLoadInterstitial) {
                        interstitial.show();
                    } else {
                        intentAfterInterstitial(intent);
                    }
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClosed() {
                    // FirstActivity opens only after the user closes the ad.
                    intentAfterInterstitial(intent);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    showFacebookInterstitial(intent);
                }
            });

            interstitial.setAdUnitId(Constant.AMInterstitial);
            if (!interstitial.getAdUnitId().equals("")) {
                interstitial.loadAd(adRequest);
            } else {
                intentAfterInterstitial(intent);
            }
        } catch (Exception e) {
            intentAfterInterstitial(intent);
            e.printStackTrace();
        }
    }

    /**
     * Second stage after a Google load failure. There is no empty-placement check here, so the
     * load always starts. An error passes on to showAppNextInterstitial.
     */
    private void showFacebookInterstitial(final Intent intent) {
        try {

            final com.facebook.ads.InterstitialAd interstitialAd = new com.facebook.ads.InterstitialAd(this, Constant.FBInterstitial);
            InterstitialAdListener adListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    intentAfterInterstitial(intent);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    showAppNextInterstitial(intent);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (interstitialAd.isAdLoaded() && canLoadInterstitial) {
                        interstitialAd.show();
                    } else {
                        intentAfterInterstitial(intent);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            };
            interstitialAd.setAdListener(adListener);
            interstitialAd.loadAd();

        } catch (Exception e) {
            intentAfterInterstitial(intent);
            e.printStackTrace();
        }
    }

    /**
     * Last stage, reached from a Facebook error. Its error callback opens FirstActivity directly
     * and ends the chain.
     */
    private void showAppNextInterstitial(final Intent intent) {
        try {
            final Interstitial interstitialAd = new Interstitial(SplashScreen.this, Constant.ANInterstitial);
            interstitialAd.loadAd();
            interstitialAd.setOnAdLoadedCallback(new OnAdLoaded() {
                @Override
                public void adLoaded(String placementID) {
                    if (interstitialAd.isAdLoaded() && canLoadInterstitial) {
                        interstitialAd.showAd();
                    } else {
                        intentAfterInterstitial(intent);
                    }

                }
            });
            interstitialAd.setOnAdOpenedCallback(new OnAdOpened() {
                @Override
                public void adOpened() {
                }
            });
            interstitialAd.setOnAdClickedCallback(new OnAdClicked() {
                @Override
                public void adClicked() {
                }
            });
            interstitialAd.setOnAdClosedCallback(new OnAdClosed() {
                @Override
                public void onAdClosed() {
                    intentAfterInterstitial(intent);
                }
            });
            interstitialAd.setOnAdErrorCallback(new OnAdError() {
                @Override
                public void adError(String error) {
                    intentAfterInterstitial(intent);
                }
            });
        } catch (Exception e) {
            intentAfterInterstitial(intent);
            e.printStackTrace();
        }
    }

    /**
     * Every ad path ends here. Calling finish after startActivity removes the splash from the back
     * stack, so back from FirstActivity does not return to it.
     */
    private void intentAfterInterstitial(Intent intent) {
        startActivity(intent);
        finish();
    }

    /**
     * Shown for an "update" reply. The only button dismisses the dialog and tries to view the
     * package_name URI, and a failure there is only logged. The dialog is cancelable, so back or a
     * tap outside closes it without opening anything, and the splash then stays on screen.
     */
    private void showDialog(Context context, final String package_name) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(true);

        TextView tvTitle = dialog.findViewById(R.id.txtTitle);
        tvTitle.setText("Please update the app");

        AppCompatButton btnOk = dialog.findViewById(R.id.btnExit);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                try {
                    SplashScreen.this.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(package_name)));
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        });
        dialog.show();
    }
}
