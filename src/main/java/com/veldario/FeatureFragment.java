/*
 * Shows a full-screen panel of unlockable features and lets the user unlock one by watching a
 * rewarded ad from the Google Mobile Ads library. onCreateView refreshes the feature flags, then
 * sizes and skins the views, sets their text and listeners, and attaches a FeatureListAdapter.
 * Tapping a row stores that row's feature id in curFeatureId, shows a loading overlay and loads a
 * rewarded ad. Once the ad loads it gets a content callback and is shown, and the earned-reward
 * listener saves the unlock for curFeatureId and sets isJustRewarded. onResume then redraws the
 * list once and clears that flag.
 */
package com.veldario;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.json.JSONObject;

public class FeatureFragment extends Fragment {
    ImageView bgImageView;
    ImageButton closeBtn;
    TextView titleLabel;
    TextView introTextView;
    ListView feature_listView;
    /**
     * Owning screen that the close button calls back into; nothing here assigns it, so whoever
     * creates this fragment must set it before the close button can be used.
     */
    TranslateChinese parentTC;
    /**
     * Passed to parentTC.reloadVariableGetReady on close; nothing in this class changes it from
     * true.
     */
    boolean isMakeTranslateInputEnable = true;
    FeatureListAdapter featureListAdapter;
    /**
     * A single overlay instance serves every ad request: it is added before each load and removed
     * when that load succeeds or fails.
     */
    LoadingFragment loadingView = new LoadingFragment();

    Activity curActivity = getActivity();

    //---admob-------------------------
    private RewardedAd mRewardedAd;
    String admobRewardId = "ca-app-pub-0000000000000000/0000000000";
    //---final variable-----------------
    Tools tools = new Tools();
    /**
     * Id of the last tapped row, read later by the earned-reward listener; it holds "nothing"
     * until a row is tapped.
     */
    String curFeatureId = "nothing";
    /**
     * Set by the earned-reward listener and consumed in onResume, so the list is redrawn the next
     * time the fragment resumes and shows the new unlocked state.
     */
    boolean isJustRewarded = false;

    @Override public void onResume() {
        super.onResume();
        // Clearing the flag after the redraw keeps ordinary resumes from refreshing the list.
        if (isJustRewarded) {
            featureListAdapter.notifyDataSetChanged();
            isJustRewarded = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        View vview = inflater.inflate(R.layout.fragment_featureview, container, false);
        vview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The app-wide feature flags are refreshed first, and the order after that matters:
        // initUISize binds the view fields that the skin, text, action and list steps then use.
        AppSingleton.getInstance().reloadAllFeaturesEnable(getActivity());
        initUISize(vview);
        initUISkin();
        initUIText();
        initUIAction();
        initFeatureListview();

        // The ad load in the row click listener uses this stored reference as its context instead
        // of calling getActivity() at click time.
        curActivity = getActivity();
        return vview;
    }
    //-----UI------------------
    public void initUISize(View vview) {
        // Sizes come from the display height. Example: a display 2000 px tall gives a 140 px top
        // bar and a 98 px square close button.
        int topBarHeight;
        int closeBtnWidth;

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenHeight = size.y;
        RelativeLayout.LayoutParams tParam;

        topBarHeight = (int) (screenHeight * 0.07);
        closeBtnWidth = (int) (topBarHeight * 0.7);
        //---top bar--------
        RelativeLayout topBtnRL = (RelativeLayout) vview.findViewById(R.id.feature_topBtnRL);
        tParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, topBarHeight);
        tParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // These margins are raw pixels, not density-scaled values.
        tParam.leftMargin = 20;
        tParam.rightMargin = 20;
        topBtnRL.setLayoutParams(tParam);

        bgImageView = (ImageView) vview.findViewById(R.id.feature_bgImageView);
        titleLabel = (TextView) vview.findViewById(R.id.feature_titleLabel);
        closeBtn = (ImageButton) vview.findViewById(R.id.feature_closeBtn);

        tParam = new RelativeLayout.LayoutParams(closeBtnWidth, closeBtnWidth);
        tParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tParam.addRule(RelativeLayout.CENTER_VERTICAL);
        closeBtn.setLayoutParams(tParam);

        introTextView = (TextView) vview.findViewById(R.id.feature_introTextView);
        feature_listView = (ListView) vview.findViewById(R.id.feature_listView);
    }

    public void initUISkin() {
        AppSingleton app = AppSingleton.getInstance();
        // "0001" stays in use if the skin lookup throws; the code builds resource names, so code
        // 0002 would select skin0002bg, skin0002_closebtn_selector and the raw file
        // skin0002_setting.
        String skinCode = "0001";
        try {
            skinCode = app.skingArray.getJSONObject(app.skinIndex).getString("code");
        }catch (Exception ex) {
        }
        Resources res = getResources();
        String packageName = getActivity().getPackageName();
        bgImageView.setImageResource(res.getIdentifier("skin" + skinCode + "bg", "drawable", packageName));
        closeBtn.setImageResource(res.getIdentifier("skin" + skinCode + "_closebtn_selector", "drawable", packageName));
        JSONObject skinObj = tools.readJSONObjectFromRaw(getActivity(), "skin" + skinCode + "_setting");

        // A failure reading any of the three colour components is swallowed, and both labels keep
        // their layout colours.
        try {
            int R = skinObj.getInt("inOutLabel_fontColor_R");
            int G = skinObj.getInt("inOutLabel_fontColor_G");
            int B = skinObj.getInt("inOutLabel_fontColor_B");
            int skinTextColor = Color.rgb(R, G, B);
            titleLabel.setTextColor(skinTextColor);
            introTextView.setTextColor(skinTextColor);
        } catch (Exception e) {
        }
    }

    public void initUIText() {
        AppSingleton app = AppSingleton.getInstance();
        titleLabel.setText(app.getConstentText("reward_expand"));
        introTextView.setText(app.getConstentText("reward_description"));
    }

    public void initUIAction() {
        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The parent is told first, then this fragment removes itself;
                // commitAllowingStateLoss lets the removal go through even after the activity has
                // saved its state.
                parentTC.reloadVariableGetReady(isMakeTranslateInputEnable);
                getFragmentManager().beginTransaction().remove(FeatureFragment.this).commitAllowingStateLoss();
            }
        });
        //---listview----------
        feature_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parentView, View itemView, int position, long itemId) {
                AppSingleton app = AppSingleton.getInstance();
                Features features = Features.getInstance();

                //---admob load and show ads -------
                curFeatureId =  features.getFeatureIdByIndex(position);
                AdRequest adRequest = new AdRequest.Builder().build();
                // The overlay goes up before the asynchronous load, and both load callbacks take
                // it down.
                addLoadingView();
                RewardedAd.load(curActivity, admobRewardId, adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d("myDebug", loadAdError.getMessage());
                        mRewardedAd = null;
                        removeLoadingView();
                    }
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        Log.d("myDebug", "rewarded Ad was loaded.");
                        mRewardedAd = rewardedAd;

                        // The content callback is attached before show so that dismissal clears
                        // mRewardedAd; the overlay is removed only after show has been called.
                        rewardedAdsSetFullScreenContentCallback();
                        showRewardedAdsNow();
                        removeLoadingView();
                    }
                });
            }
        });
    }

    /**
     * Attaches logging callbacks to the loaded ad and needs mRewardedAd to be non-null, as it is
     * when onAdLoaded calls this. On dismissal mRewardedAd is cleared, so calling
     * showRewardedAdsNow again without a new load only logs.
     */
    public void rewardedAdsSetFullScreenContentCallback() {
        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                Log.d("myDebug", "Ad was shown.");
            }
            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                Log.d("myDebug", "Ad failed to show.");
            }
            @Override
            public void onAdDismissedFullScreenContent() {
                Log.d("myDebug", "Ad was dismissed.");
                mRewardedAd = null;
            }
        });
    }
    /**
     * Shows the loaded ad over the host activity. On reward, the listener stores the unlock and
     * today's date for curFeatureId, refreshes the app flags and sets isJustRewarded for onResume.
     * With no ad loaded it only logs.
     */
    public void showRewardedAdsNow() {
        if (mRewardedAd != null) {
            FragmentActivity activityContext = getActivity();
            mRewardedAd.show(activityContext, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    Log.d("myDebug", "The user earned the reward.");
                    isJustRewarded = true;
                    AppSingleton app = AppSingleton.getInstance();
                    Features features = Features.getInstance();
                    // curFeatureId still holds the id of the row whose tap started this ad.
                    features.saveFeatureUnlockedDetails(getActivity(), curFeatureId);
                    app.reloadAllFeaturesEnable(getActivity());
                }
            });
        } else {
            Log.d("myDebug", "The rewarded ad wasn't ready yet.");
        }
    }

    public void initFeatureListview() {
        Features features = Features.getInstance();
        // Expiry is rechecked for every feature before the adapter is built, so features past
        // their period are already stored as locked when their rows are drawn.
        features.recalculateAllFeaturesIsEnable(getActivity());

        featureListAdapter = new FeatureListAdapter(getActivity());
        feature_listView.setAdapter(featureListAdapter);
    }

    public void addLoadingView() {
        // The overlay goes into the activity's mainFrameLayout through the activity's fragment
        // manager, not this fragment's own.
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.mainFrameLayout, loadingView).commitAllowingStateLoss();
    }
    public void removeLoadingView() {
        getActivity().getSupportFragmentManager().beginTransaction().remove(loadingView).commitAllowingStateLoss();
    }
}
