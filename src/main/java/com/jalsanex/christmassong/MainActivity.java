/*
 * Runs the home screen, with a toolbar that closes the activity and image buttons that open the
 * song list, share a store link, open the store listing or open a more-apps screen. The song-list
 * and more-apps buttons go through showInterstitial, which puts up a blocking progress dialog and
 * tries interstitial providers in turn: Google Mobile Ads, then Facebook, then Appnext, each
 * failure handing on to the next. Every path ends in intentAfterInterstitial, which dismisses the
 * dialog and starts the target. The progressDialog field is shared by the three ad methods and the
 * lifecycle callbacks, and canLoadInterstitial decides whether a loaded ad may be shown.
 */
package com.jalsanex.christmassong;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
import com.jalsanex.christmassong.ads.MoreAppActivity;
import com.jalsanex.christmassong.song.SongsListActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends AppCompatActivity {

    /**
     * Cleared in onPause, onStop and onDestroy and set back to true in onResume. While the screen
     * is away, an ad load skips showing and opens the target at once.
     */
    private boolean canLoadInterstitial = true;

    /**
     * Replaced with a new Dialog at the start of each ad method; intentAfterInterstitial and the
     * lifecycle methods dismiss whichever dialog it holds at that moment.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        LinearLayout adView1 = findViewById(R.id.adView1);
        Constant.showAMBanner(this, findViewById(R.id.adView2));

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // A tap anywhere on the toolbar and a tap on its navigation icon both close this activity.
        toolbar.setOnClickListener(view -> MainActivity.this.finish());
        toolbar.setNavigationOnClickListener(view -> MainActivity.this.finish());


        //Play
        AppCompatImageView ivStart = findViewById(R.id.ivStart);
        ivStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The song list opens only after the interstitial chain finishes, whether an ad
                // was shown, skipped or failed to load.
                Intent intent = new Intent(MainActivity.this, SongsListActivity.class);
                showInterstitial(intent);
            }
        });

        //Share
        AppCompatImageView ivShare = findViewById(R.id.ivShare);
        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, "Share Via");
                // The message is the app name followed by a store link built from this package,
                // e.g. ...details?id=com.jalsanex.christmassong.
                String shareMessage = getString(R.string.app_name) + ", , download this amazing app from here\n\n";
                shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + getPackageName();
                share.putExtra(Intent.EXTRA_TEXT, shareMessage);
                // The chooser asks the user to pick a target app each time instead of using a
                // saved default.
                startActivity(Intent.createChooser(share, "Share via"));

            }
        });

        AppCompatImageView ivRate = findViewById(R.id.ivRate);
        ivRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // startActivity throws ActivityNotFoundException when no installed app can view
                // the URL; the catch only logs it, so the tap does nothing instead of crashing the
                // screen.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                            + MainActivity.this.getPackageName()));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        //More apps
        AppCompatImageView ivMoreApp = findViewById(R.id.ivMoreApp);
        ivMoreApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the same interstitial chain as the play button before the more-apps
                // screen opens.
                Intent intent = new Intent(MainActivity.this, MoreAppActivity.class);
                showInterstitial(intent);
            }
        });

        //Feedback
        AppCompatImageView ivFeedBack = findViewById(R.id.ivFeedback);
        ivFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same store listing as the rate button, and failures are likewise only
                // logged.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                            + MainActivity.this.getPackageName()));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * First stage of the ad chain. It shows a non-cancelable progress dialog, then loads a Google
     * Mobile Ads interstitial. If the ad loads while the screen is in front, the ad is shown and
     * the target opens from onAdClosed. A load failure dismisses this dialog and moves on to
     * showFacebookInterstitial. An empty ad unit id, or any exception during setup, skips ads and
     * opens the target at once.
     */
    private void showInterstitial(final Intent intent) {
        try {
            progressDialog = new Dialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            // Not cancelable, so back cannot close it while an ad loads; it stays up until an ad
            // callback, intentAfterInterstitial or a lifecycle method dismisses it.
            progressDialog.setCancelable(false);
            if (progressDialog.getWindow() != null) {
                // A transparent window background, so only the layout's own content shows.
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            progressDialog.show();

            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd interstitial = new InterstitialAd(this);
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Shows the ad only when it reports loaded and the screen is still in front;
                    // otherwise intentAfterInterstitial drops the dialog and opens the target
                    // without an ad.
                    if (interstitial.isLoaded() && canLoadInterstitial) {
                        interstitial.show();
                        // The target is not opened here; onAdClosed opens it once the user closes
                        // the ad.
                        progressDialog.dismiss();
                    } else {
                        intentAfterInterstitial(intent);
                    }
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClosed() {
                    intentAfterInterstitial(intent);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    // Dismissed before the next stage, because showFacebookInterstitial builds and
                    // shows its own dialog and overwrites the field, which would leave this one
                    // with no reference.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    showFacebookInterstitial(intent);
                }
            });

            interstitial.setAdUnitId(Constant.AMInterstitial);
            // An empty ad unit id means no ad is configured, so the load is skipped and the target
            // opens immediately.
            if (!interstitial.getAdUnitId().equals("")) {
                interstitial.loadAd(adRequest);
            } else {
                intentAfterInterstitial(intent);
            }
        } catch (Exception e) {
            // A setup failure still opens the target, so the tap does not leave the user stuck on
            // this screen.
            intentAfterInterstitial(intent);
            e.printStackTrace();
        }
    }

    /**
     * Second stage, reached only from a failed Google load. It uses the same dialog and
     * show-or-skip rules. An error dismisses its dialog and passes on to showAppNextInterstitial,
     * and an empty placement id skips straight to the target.
     */
    private void showFacebookInterstitial(final Intent intent) {
        try {

            // The Google stage's dialog was already dismissed in its failure callback, so
            // replacing the field here loses nothing that is still showing.
            progressDialog = new Dialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            progressDialog.show();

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
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    showAppNextInterstitial(intent);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Same gate as the first stage: the ad is shown only while the screen is in
                    // front, otherwise the target opens directly.
                    if (interstitialAd.isAdLoaded() && canLoadInterstitial) {
                        interstitialAd.show();
                        progressDialog.dismiss();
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
            // An empty placement id skips the load and opens the target, as the first stage does
            // with an empty ad unit id.
            if (!interstitialAd.getPlacementId().equals("")) {
                interstitialAd.loadAd();
            } else {
                intentAfterInterstitial(intent);
            }
        } catch (Exception e) {
            intentAfterInterstitial(intent);
            e.printStackTrace();
        }
    }

    /**
     * Last stage, reached only from a Facebook error. Unlike the earlier stages, an error here
     * ends the chain by opening the target, with no further provider to try.
     */
    private void showAppNextInterstitial(final Intent intent) {
        try {

            progressDialog = new Dialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            progressDialog.show();

            final Interstitial interstitialAd = new Interstitial(this, Constant.ANInterstitial);
            interstitialAd.loadAd();
            interstitialAd.setOnAdLoadedCallback(new OnAdLoaded() {
                @Override
                public void adLoaded(String placementID) {
                    if (interstitialAd.isAdLoaded() && canLoadInterstitial) {
                        interstitialAd.showAd();
                        progressDialog.dismiss();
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
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // No further fallback exists, so the error goes straight to the target.
                    intentAfterInterstitial(intent);
                }
            });
        } catch (Exception e) {
            intentAfterInterstitial(intent);
            e.printStackTrace();
        }
    }

    /**
     * Common exit of every ad path. It dismisses any dialog still up, then starts the target with
     * startActivityForResult and request code 100, which keeps this activity on the back stack.
     */
    private void intentAfterInterstitial(Intent intent) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        startActivityForResult(intent, 100);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        canLoadInterstitial = false;
        // Dismissing here keeps the dialog window from outliving the activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again on return, e.g. from the target activity or from an ad, so the next tap may
        // show an ad.
        canLoadInterstitial = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        canLoadInterstitial = false;
        // The dialog is dropped on pause. A load callback that arrives later still opens the
        // target, through intentAfterInterstitial, because the cleared flag stops the ad from
        // showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        canLoadInterstitial = false;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
