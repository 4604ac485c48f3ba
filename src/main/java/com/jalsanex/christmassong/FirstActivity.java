/*
 * Shows a launch screen that fetches a promoted-app list from a backend and lays it out in a
 * three-column grid, with full-width banner slots mixed in. A start button opens MainActivity only
 * after trying interstitial ads: AdMob first, then Facebook Audience Network if that fails, then
 * Appnext, and finally going straight on. Every step of that chain ends in
 * intentAfterInterstitial. The shared progressDialog field and the canLoadInterstitial flag link
 * the ad callbacks to the lifecycle methods. The flag turns false when the screen pauses, stops or
 * is destroyed, so an ad that loads late is skipped and navigation goes ahead.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
import com.jalsanex.christmassong.ads.AdsItem;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the ad chain, the promoted-app grid and its adapter; the grid is built only after the
 * network response arrives.
 */
public class FirstActivity extends AppCompatActivity {

    /**
     * Set by the first back press and cleared by a delayed task, so only a second press within the
     * window leaves the screen.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * Each ad step replaces this dialog with a new one, and the lifecycle methods and
     * intentAfterInterstitial dismiss whichever one is current.
     */
    private Dialog progressDialog;
    private boolean canLoadInterstitial = true;
    /**
     * Spacing of placeholder slots in the grid; addNativeAds and getItemViewType both rely on it,
     * so the two must agree.
     */
    private int ITEMS_PER_AD = 7;
    /**
     * Holds a mix of AdsItem.Content entries and LinearLayout placeholders; the adapter tells them
     * apart by position, not by type.
     */
    private List<Object> recyclerViewItems = new ArrayList<>();
    private AdsItem adsItem = new AdsItem();

    @Override
    public void onBackPressed() {
        // On the second press within the window, the normal back handling runs and the activity
        // closes.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // After 2000 ms the flag is cleared, so a later press again only shows the toast.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);

        // The top banner loads at once, independent of the app-list request.
        LinearLayout adView = findViewById(R.id.adView1);
        Constant.showAMBanner(FirstActivity.this, adView);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Tapping either the toolbar or its navigation icon closes the screen.
        toolbar.setOnClickListener(v -> finish());

        toolbar.setNavigationOnClickListener(v -> finish());
        final AppCompatImageView ivStart = findViewById(R.id.ivStart);
        ivStart.bringToFront();
        ivStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FirstActivity.this, MainActivity.class);
                // Navigation is deferred: the intent is carried through the ad chain and started
                // only when an ad closes, fails, or is skipped.
                showInterstitial(intent);
            }
        });

        // The list request starts on creation, and the grid appears only if it succeeds.
        getAppList();
    }

    /**
     * First step of the ad chain: shows a non-cancelable loading dialog, then loads an AdMob
     * interstitial.
     */
    private void showInterstitial(final Intent intent) {
        try {
            progressDialog = new Dialog(FirstActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            progressDialog.show();

            AdRequest adRequest = new AdRequest.Builder().build();

            final InterstitialAd interstitial = new InterstitialAd(FirstActivity.this);
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // When the screen has been left since loading began, the ad is not shown and
                    // the target activity opens instead.
                    if (interstitial.isLoaded() && canLoadInterstitial) {
                        interstitial.show();
                        // The dialog is dismissed only after show(); the later onAdClosed then
                        // performs the navigation.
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
                    // This dialog is dismissed before the Facebook step creates its own, so two
                    // dialogs never stay on screen.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    showFacebookInterstitial(intent);
                }
            });

            interstitial.setAdUnitId(Constant.AMInterstitial);
            // An empty ad unit id skips loading entirely and navigates at once.
            if (!interstitial.getAdUnitId().equals("")) {
                interstitial.loadAd(adRequest);
            } else {
                intentAfterInterstitial(intent);
            }
        } catch (Exception e) {
            // Any exception while setting up falls back to plain navigation, so the start button
            // never dead-ends.
            intentAfterInterstitial(intent);
            e.printStackTrace();
        }
    }

    /**
     * Second step, reached only from an AdMob load failure, with the same dialog and show-or-skip
     * pattern applied to Facebook's interstitial.
     */
    private void showFacebookInterstitial(final Intent intent) {
        try {
            progressDialog = new Dialog(FirstActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            progressDialog.show();

            final com.facebook.ads.InterstitialAd interstitialAd = new com.facebook.ads.InterstitialAd(this, Constant.FBInterstitial);

            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    intentAfterInterstitial(intent);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // On a Facebook error the chain moves to Appnext rather than navigating.
                    showAppNextInterstitial(intent);

                }

                @Override
                public void onAdLoaded(Ad ad) {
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

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

            });

            // An empty placement id navigates directly, as in the AdMob step.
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
     * Last step of the chain: on an Appnext error it navigates directly, with no further fallback.
     */
    private void showAppNextInterstitial(final Intent intent) {
        try {
            progressDialog = new Dialog(FirstActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            progressDialog.show();

            final Interstitial interstitialAd = new Interstitial(FirstActivity.this, Constant.ANInterstitial);
            interstitialAd.loadAd();

            interstitialAd.setOnAdLoadedCallback(new OnAdLoaded() {
                @Override
                public void adLoaded(String bannerPlcID) {
                    // The same canLoadInterstitial check as the other steps: a late load is
                    // skipped and navigation proceeds.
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
                    intentAfterInterstitial(intent);

                }
            });

        } catch (Exception e) {
            intentAfterInterstitial(intent);
            e.printStackTrace();
        }
    }

    private void intentAfterInterstitial(Intent intent) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        // Request code 100 goes with the intent; all ad paths converge here, so this is the single
        // place MainActivity is launched.
        startActivityForResult(intent, 100);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The flag turns false once the screen is left, so an ad that finishes loading afterwards
        // is not shown and the target activity opens instead. onResume sets it back to true.
        canLoadInterstitial = false;
        // Dismissing here keeps the dialog from outliving its window.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables showing interstitials after a return to this screen, including on the way
        // back from MainActivity.
        canLoadInterstitial = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Set false at pause as well as stop, so an ad that finishes loading while another
        // activity covers this one is not shown.
        canLoadInterstitial = false;
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onStop() {
        super.onStop();

        canLoadInterstitial = false;
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Inserts a placeholder at every multiple of ITEMS_PER_AD, measured against the list as it
     * grows. With 10 apps, placeholders go in at 0 and 7, giving size 12, and the loop stops at
     * 14. With 6 apps, inserting at 0 gives size 7, so 7 <= 7 adds one at the end, giving size 8.
     */
    private void addNativeAds() {
        for (int i = 0; i <= recyclerViewItems.size(); i += ITEMS_PER_AD) {
            LinearLayout linearLayout = new LinearLayout(FirstActivity.this);
            recyclerViewItems.add(i, linearLayout);
        }
    }

    /**
     * Maps positions to three view types purely by index, matching the positions where
     * addNativeAds put placeholders.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int MENU_ITEM_VIEW_TYPE = 0;

        private static final int BANNER_AD_VIEW_TYPE = 1;

        private static final int NO_AD_VIEW_TYPE = 2;

        private final Context context;

        private final List<Object> recyclerViewItems;

        private RecyclerViewAdapter(Context context, List<Object> recyclerViewItems) {

            this.context = context;
            this.recyclerViewItems = recyclerViewItems;
        }

        @Override
        public int getItemCount() {
            return recyclerViewItems.size();
        }

        @Override
        public int getItemViewType(int position) {

            // Position 0 is its own type: it gets the banner container but no banner is loaded
            // into it.
            if (position == 0) {
                return NO_AD_VIEW_TYPE;
            } else {
                // For example, with ITEMS_PER_AD of 7, positions 7 and 14 are banners, and 1–6 and
                // 8–13 are apps.
                return (position % ITEMS_PER_AD == 0) ? BANNER_AD_VIEW_TYPE : MENU_ITEM_VIEW_TYPE;
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Both placeholder types share the banner container layout; only the binding step
            // differs.
            switch (viewType) {

                case NO_AD_VIEW_TYPE:
                case BANNER_AD_VIEW_TYPE:
                    View bannerLayoutView = LayoutInflater.from(
                            parent.getContext()).inflate(R.layout.banner_ad_container,
                            parent, false);
                    return new AdViewHolder(bannerLayoutView);
                case MENU_ITEM_VIEW_TYPE:
                default:
                    View menuItemLayoutView = LayoutInflater.from(
                            parent.getContext()).inflate(R.layout.list_item_app,
                            parent, false);
                    return new MenuItemViewHolder(menuItemLayoutView);

            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            // NO_AD_VIEW_TYPE has no case here, so the first row keeps an empty container.
            switch (getItemViewType(position)) {
                case BANNER_AD_VIEW_TYPE:
                    AdViewHolder adHolder = (AdViewHolder) holder;
                    // A recycled holder that already holds a banner keeps it, so scrolling does
                    // not reload an ad into the same container.
                    if (adHolder.adViewLayout.getChildAt(0) == null) {
                        Constant.showAMBanner(FirstActivity.this, adHolder.adViewLayout);
                    }
                    break;
                case MENU_ITEM_VIEW_TYPE:
                    MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;
                    // This cast holds only while every non-multiple position holds a Content,
                    // which the placeholder insertion guarantees.
                    final AdsItem.Content content = (AdsItem.Content) recyclerViewItems.get(position);
                    // Every app shows the same fixed 4.0 rating; nothing from the response sets
                    // it.
                    menuItemHolder.ratingBar.setRating(4.0f);
                    menuItemHolder.txtAppName.setText(content.app_name);
                    menuItemHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openApp(content.app_link);
                        }
                    });
                    try {
                        // Spaces in the icon URL are encoded as %20 before loading. The logo is
                        // shown while loading and on failure, and any exception, such as a null
                        // icon string, is swallowed, leaving the view as it was.
                        Picasso.get().load((content.app_icon).replace(" ", "%20")).placeholder(R.drawable.logo).error(R.drawable.logo).into(menuItemHolder.imageViewIcon);
                    } catch (Exception e) {

                    }
                    // Each bind starts the blink animation again on the icon.
                    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
                    menuItemHolder.imageViewIcon.startAnimation(animation);
                    break;
            }
        }

        private class MenuItemViewHolder extends RecyclerView.ViewHolder {
            private TextView txtAppName, btnDownload, txtAd, txtDownload;
            private ImageView imageViewIcon, imageViewPlaystore;
            private RatingBar ratingBar;
            private LinearLayout linearLayout;

            MenuItemViewHolder(View view) {
                super(view);

                linearLayout = view.findViewById(R.id.linearLayout);
                btnDownload = view.findViewById(R.id.btnDownload);
                ratingBar = view.findViewById(R.id.ratingBar);
                txtAppName = view.findViewById(R.id.txtAppName);
                txtAppName.setMinLines(2);
                txtAppName.setMaxLines(2);
                // setSingleLine runs after the two-line limits, so it decides the final layout and
                // the name fits on one line with an ellipsis at the end.
                txtAppName.setSingleLine(true);
                txtAppName.setSelected(true);
                txtAppName.setEllipsize(TextUtils.TruncateAt.END);
                txtAd = view.findViewById(R.id.txtAd);
                imageViewIcon = view.findViewById(R.id.imageViewIcon);
                // Icon sides are one fifth of the screen width, for example 216 px on a 1080 px
                // screen; the store badge below is one twentieth, 54 px there.
                imageViewIcon.getLayoutParams().width = Constant.screenWidth / 5;
                imageViewIcon.getLayoutParams().height = Constant.screenWidth / 5;
                imageViewPlaystore = view.findViewById(R.id.imageViewPlaystore);
                imageViewPlaystore.getLayoutParams().width = Constant.screenWidth / 20;
                imageViewPlaystore.getLayoutParams().height = Constant.screenWidth / 20;
            }
        }

        /**
         * Holds only the container that Constant.showAMBanner fills.
         */
        private class AdViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout adViewLayout;

            AdViewHolder(View view) {
                super(view);
                adViewLayout = view.findViewById(R.id.adViewLayout);

            }
        }

    }

    /**
     * Posts a form request for the promoted-app list and builds the grid from the reply. Any
     * failure path, whether a network error, a JSON error or an empty content list, shows the
     * second banner instead.
     */
    private void getAppList() {
        // This dialog is local and separate from the progressDialog field, so the lifecycle
        // methods never dismiss it; only the two listeners below do.
        final Dialog progressDialog = new Dialog(FirstActivity.this, android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(false);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();
        // The system property getAppList.url, where set, points the request at another backend.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                System.getProperty("getAppList.url", "https://apps-backend.example/android/api/getAppList"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();

                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // A missing status key throws JSONException and lands in the catch, which
                    // shows the fallback banner. A status other than "success" (in any letter
                    // case) shows neither the grid nor that banner.
                    String status = jsonObj.getString("status");
                    if ("success".equals(status.toLowerCase())) {
                        Gson gson = new Gson();
                        // The whole response is parsed again with Gson into AdsItem, and the
                        // result replaces the field's initial empty instance.
                        adsItem = gson.fromJson(response, AdsItem.class);
                        if (adsItem != null && adsItem.content.size() > 0) {
                            // The content is added before addNativeAds, because the placeholder
                            // positions depend on the final list size.
                            recyclerViewItems.addAll(adsItem.content);
                            addNativeAds();

                            RecyclerView recyclerView = findViewById(R.id.recycler_view);
                            recyclerView.setHasFixedSize(true);
                            final RecyclerViewAdapter adapter = new RecyclerViewAdapter(FirstActivity.this, recyclerViewItems);
                            // A three-column grid; span sizes come from the adapter's view types,
                            // so placeholders and apps share one list.
                            GridLayoutManager glm = new GridLayoutManager(FirstActivity.this, 3);
                            glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                @Override
                                public int getSpanSize(int position) {
                                    // The grid has 3 columns, so an ad or no-ad slot fills a
                                    // whole row and an app takes one cell.
                                    switch (adapter.getItemViewType(position)) {
                                        case RecyclerViewAdapter.MENU_ITEM_VIEW_TYPE:
                                            return 1;
                                        case RecyclerViewAdapter.BANNER_AD_VIEW_TYPE:
                                            return 3;
                                        case RecyclerViewAdapter.NO_AD_VIEW_TYPE:
                                            return 3;
                                    }
                                    return -1;
                                }
                            });
                            recyclerView.setLayoutManager(glm);
                            recyclerView.setAdapter(adapter);
                        } else {
                            LinearLayout adView2 = findViewById(R.id.adView2);
                            Constant.showAMBanner(FirstActivity.this, adView2);
                        }
                    }
                } catch (JSONException e) {
                    LinearLayout adView2 = findViewById(R.id.adView2);
                    Constant.showAMBanner(FirstActivity.this, adView2);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On timeout or HTTP error the loading dialog closes and the second banner takes
                // the grid's place.
                progressDialog.dismiss();
                LinearLayout adView2 = findViewById(R.id.adView2);
                Constant.showAMBanner(FirstActivity.this, adView2);
            }
        }) {
            @Override
            public String getBodyContentType() {
                // Declares form encoding to match the params map that Volley encodes as the POST
                // body.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The backend receives this app's display name and package name, which presumably
                // select the list it returns.
                params.put("app_name", getString(R.string.app_name));
                params.put("package_name", getPackageName());
                return params;
            }

        };
        // 10 s for the first attempt and, as the multiplier of 1.0 doubles it, 20 s for the one
        // retry; then the error listener runs.
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        // A new request queue is created for each call, and getAppList is only called from
        // onCreate.
        Volley.newRequestQueue(FirstActivity.this).add(strReq);
    }

    /**
     * Opens the app link with any handler for ACTION_VIEW; if starting the activity throws, the
     * stack trace is printed and the tap does nothing.
     */
    private void openApp(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
