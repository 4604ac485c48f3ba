/*
 * Shows song names from a string resource in a RecyclerView and opens SongActivity with the tapped
 * row's index, putting a full-screen ad before every sixth opening. The ad path is a chain:
 * showInterstitial tries AdMob, and its load failure hands off to showFacebookInterstitial, whose
 * error hands off to showAppNextInterstitial. Every outcome of the chain leads to
 * intentAfterInterstitial, which starts the song screen: a closed ad, an ad not shown, an empty
 * ID, an exception, or the last network's error. Each step replaces the shared progressDialog with
 * a new one. The lifecycle callbacks dismiss that dialog and clear canLoadInterstitial, so an ad
 * that loads late goes straight to the song.
 */
package com.jalsanex.christmassong.song;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
import com.jalsanex.christmassong.Constant;
import com.jalsanex.christmassong.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Arrays;
import java.util.List;

public class SongsListActivity extends AppCompatActivity {
    /**
     * Counts taps since the last ad path; it stays between 0 and 5 and is reset to 0 when an ad
     * path starts.
     */
    private int adIndex = 0;
    /**
     * Holds only the dialog of the most recent ad step, because each show method overwrites it;
     * callbacks and lifecycle methods therefore dismiss whichever step is current.
     */
    private Dialog progressDialog;
    /**
     * Backs the adapter by index, so a row's adapter position is the same number passed to
     * SongActivity as the "position" extra.
     */
    private List<String> songName;
    /**
     * Cleared in onPause, onStop and onDestroy and set back to true in onResume. While it is
     * cleared, an ad that loads is not shown, and the song opens directly.
     */
    private boolean canLoadInterstitial = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_list);

        LinearLayout adView1 = findViewById(R.id.adView1);
        LinearLayout adView2 = findViewById(R.id.adView2);

        // Only adView2 gets a banner here.
        Constant.showAMBanner(this, adView2);

        songName = Arrays.asList(getResources().getStringArray(R.array.songName));

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        RecyclerViewAdapter adapter = new RecyclerViewAdapter();
        // A span count of 1 makes the grid behave as a single-column list.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * First step of the ad chain; intent is the prepared SongActivity intent, carried through
     * every fallback so any network can finish the navigation.
     */
    private void showInterstitial(final Intent intent) {
        try {
            progressDialog = new Dialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            // Not cancelable, so the spinner stays until an ad callback, intentAfterInterstitial
            // or a lifecycle method dismisses it.
            progressDialog.setCancelable(false);
            if (progressDialog.getWindow() != null) {
                // A transparent window background leaves only the custom layout visible.
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            progressDialog.show();

            AdRequest adRequest = new AdRequest.Builder().build();

            final InterstitialAd interstitial = new InterstitialAd(this);
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // If the activity was paused while the ad loaded, canLoadInterstitial is false
                    // and the song opens instead of the ad.
                    if (interstitial.isLoaded() && canLoadInterstitial) {
                        interstitial.show();
                        // The spinner is dismissed only after show, so the ad covers the screen as
                        // the dialog goes away.
                        progressDialog.dismiss();
                    } else {
                        intentAfterInterstitial(intent);
                    }
                }

                @Override
                public void onAdClosed() {
                    // Navigation happens only after the user closes the shown ad.
                    intentAfterInterstitial(intent);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Fall back to the next ad network
                    showFacebookInterstitial(intent);
                }
            });
            interstitial.setAdUnitId(Constant.AMInterstitial);

            // An empty ad unit ID skips ads entirely and opens the song; it does not fall back to
            // the other networks.
            if (!interstitial.getAdUnitId().equals("")) {
                interstitial.loadAd(adRequest);
            } else {
                intentAfterInterstitial(intent);
            }
        } catch (Exception e) {
            // Any exception while building the dialog or ad skips all ads and opens the song.
            intentAfterInterstitial(intent);
            e.printStackTrace();
        }
    }

    /**
     * Second step, reached only from an AdMob load failure; same dialog and show-or-navigate
     * pattern with the Facebook SDK.
     */
    private void showFacebookInterstitial(final Intent intent) {
        try {
            progressDialog = new Dialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            progressDialog.show();

            final com.facebook.ads.InterstitialAd interstitialAd =
                    new com.facebook.ads.InterstitialAd(this, Constant.FBInterstitial);
            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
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
                    // A Facebook error moves on to the third network rather than opening the song.
                    showAppNextInterstitial(intent);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Same gate as the AdMob step: an ad loaded after pause is dropped and the
                    // song opens.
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

            interstitialAd.setAdListener(interstitialAdListener);
            // An empty placement ID opens the song directly; AppNext is not tried in that case.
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
     * Last step of the chain; its error callback opens the song with no further fallback.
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
                    // Shows only while the activity is in the foreground, otherwise navigates.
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
                    // End of the chain: with all three networks failed, the user still reaches the
                    // song.
                    intentAfterInterstitial(intent);
                }
            });

        } catch (Exception e) {
            intentAfterInterstitial(intent);
            e.printStackTrace();
        }
    }

    /**
     * Every ad path ends here. It dismisses whatever dialog is current, then starts the song with
     * startActivityForResult and request code 100, whereas a plain tap uses startActivity.
     */
    private void intentAfterInterstitial(Intent intent) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        startActivityForResult(intent, 100);
    }

    /**
     * Binds one row per song name and decides, per tap, between opening the song directly and
     * running the ad chain.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private RecyclerViewAdapter() {
        }

        @Override
        public int getItemCount() {
            return songName.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.list_item_songs, viewGroup, false);
            return new MenuItemViewHolder(v);
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position gives every row its own view type, so RecyclerView never
            // reuses a holder for a different row; onCreateViewHolder ignores the type and
            // inflates the same layout each time.
            return position;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            final MenuItemViewHolder menuItemViewHolder = (MenuItemViewHolder) holder;

            // Row text is the song name at the same index that is sent to SongActivity.
            menuItemViewHolder.txtName.setText(songName.get(position));

            menuItemViewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SongsListActivity.this, SongActivity.class);
                    // SongActivity receives the row index under the key "position".
                    intent.putExtra("position", position);
                    // Show an interstitial on every sixth tap
                    if (adIndex >= 5) {
                        // Taps one to five raise adIndex from 0 to 5 and open the song at once;
                        // the sixth tap sees 5, resets it here and takes the ad path, and the
                        // cycle repeats.
                        adIndex = 0;
                        showInterstitial(intent);
                    } else {
                        adIndex++;
                        startActivity(intent);
                    }
                }
            });
        }

        /**
         * Caches the clickable row container and its name label so binding avoids repeated view
         * lookups.
         */
        private class MenuItemViewHolder extends RecyclerView.ViewHolder {
            private TextView txtName;
            private LinearLayout linearLayout;

            MenuItemViewHolder(View view) {
                super(view);
                linearLayout = view.findViewById(R.id.linearLayout);
                txtName = view.findViewById(R.id.txtName);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any ad callback still pending from showing an ad after the activity is destroyed.
        canLoadInterstitial = false;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Allows ads again once the activity is back in the foreground, including on return from
        // the song screen.
        canLoadInterstitial = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing mid-load dismisses the spinner, and an ad that loads later leads straight to the
        // song instead of being shown.
        canLoadInterstitial = false;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Repeats the pause handling, so the flag is also cleared if the activity is stopped.
        canLoadInterstitial = false;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
