/*
 * Shows a panel in the lower part of the screen for picking an image source, sized from the
 * display, skinned from the selected skin entry and labelled from the app's text table.
 * onCreateView runs sizing, skin, text, action wiring and the credit display in that order,
 * because the later steps use the view references that initUISize looks up. The library and camera
 * buttons each need at least one vision credit; they remove this fragment, call the parent's
 * reloadVariableGetReady, then launch a picker or the camera whose result goes to the activity.
 * The free button loads and shows a rewarded ad, and each earned reward adds three credits. The
 * photo-edit yes/no choice is kept as an int preference.
 */
package com.veldario;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import info.hoang8f.android.segmented.SegmentedGroup;

import org.json.JSONObject;

import java.io.File;

public class VisionFragment extends Fragment {
    ImageView bg;
    TextView titleLabel;
    ImageButton closeBtn;

    Button freeBtn;
    Button supportLangBtn;
    TextView creditLabel;
    TextView freeNoteLabel;
    TextView warningLabel;

    TextView isEditPhotoLabel;
    SegmentedGroup isEditPhotoSeg;
    RadioButton isEditPhotoSeg_noBtn;
    RadioButton isEditPhotoSeg_yesBtn;

    ImageButton libraryBtn;
    ImageButton cameraBtn;

    Tools tools = new Tools();
    /**
     * Must be set by whoever creates this fragment before any button closes it, because
     * closeBtnPressed calls into it.
     */
    TranslateChinese parentTC;
    /**
     * Ad unit id passed to RewardedAd.load in freeBtnPressed.
     */
    String admobRewardId="ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    /**
     * One loading fragment per panel, added when an ad load starts and removed when the load
     * succeeds or fails.
     */
    LoadingFragment loadingView = new LoadingFragment();

    /**
     * Both request codes go to the activity's startActivityForResult, so the picked or captured
     * image arrives in the activity's onActivityResult, not in this fragment.
     */
    private static final int REQUEST_CODE_LibraryImage = 1919;
    private static final int REQUEST_CODE_CameraImage = 1818;

    /**
     * Mirrors the visionIsEditPhoto preference; initUISkin loads it and the yes/no buttons
     * overwrite it.
     */
    int isPhotoEdit=1;//0=no, 1=yes

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_visionview, container, false);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.initUISize(v);
        this.initUISkin();
        this.initUIText();
        this.initUIAction();
        this.updateVisionCreditUI();

        return v;
    }

    public void initUISize(View v){
        // getSize gives the display size in pixels, and every size and margin below is derived
        // from these two numbers.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;
        // The content area takes 60% of the screen height; for a 2000 px tall screen that is 1200
        // px, pinned to the bottom.
        int totalHeight=(int)(screenHeight*0.6);

        this.bg=(ImageView)v.findViewById(R.id.visionView_bg);

        RelativeLayout contentRL=(RelativeLayout)v.findViewById(R.id.visionView_contentRL);
        RelativeLayout.LayoutParams contentRLLP=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, totalHeight);
        contentRLLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contentRL.setLayoutParams(contentRLLP);

        // A square close button at 5% of screen height, so 100 px on a 2000 px screen.
        int imgWidth=(int)(screenHeight*0.05);
        this.closeBtn=(ImageButton)v.findViewById(R.id.visionView_closeBtn);
        RelativeLayout.LayoutParams closeBtnLP=new RelativeLayout.LayoutParams(imgWidth,imgWidth);
        closeBtnLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeBtnLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeBtnLP.topMargin=30;
        closeBtnLP.rightMargin=30;
        this.closeBtn.setLayoutParams(closeBtnLP);

        this.titleLabel=(TextView)v.findViewById(R.id.visionView_titleLabel);
        RelativeLayout.LayoutParams titleLabelLP=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleLabelLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleLabelLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleLabelLP.topMargin=40;
        this.titleLabel.setLayoutParams(titleLabelLP);

        int btnWidth=(int)(screenWidth*0.2);
        int btnHeight=(int)(btnWidth*0.655);
        // On a 1080 px wide screen: width 216, height (int)(216*0.655)=141, gap
        // (int)(216*0.25)=54; library left margin 540-270=270, so library spans 270-486 and camera
        // spans 486+54+54=594 to 810, a pair centred on 540.
        int btnXGap=(int)(btnWidth*0.5*0.5);
        int btnTopMargin;
        this.libraryBtn=(ImageButton)v.findViewById(R.id.visionView_libraryBtn);
        RelativeLayout.LayoutParams libraryBtnLP=new RelativeLayout.LayoutParams(btnWidth,btnHeight);
        libraryBtnLP.addRule(RelativeLayout.BELOW, R.id.visionView_titleLabel);
        // 10% of the content height, 120 px when totalHeight is 1200; the camera button reuses it
        // so both buttons sit on the same row.
        btnTopMargin=(int)(totalHeight*0.1);
        libraryBtnLP.topMargin=btnTopMargin;
        libraryBtnLP.leftMargin=(int)(screenWidth*0.5)-(btnWidth+btnXGap);//for center
        libraryBtnLP.rightMargin=btnXGap;
        this.libraryBtn.setLayoutParams(libraryBtnLP);

        this.cameraBtn=(ImageButton)v.findViewById(R.id.visionView_cameraBtn);
        RelativeLayout.LayoutParams cameraBtnLP=new RelativeLayout.LayoutParams(btnWidth,btnHeight);
        cameraBtnLP.addRule(RelativeLayout.BELOW, R.id.visionView_titleLabel);
        // The camera button is placed relative to the library button, so it follows whatever
        // margins the library button has.
        cameraBtnLP.addRule(RelativeLayout.RIGHT_OF, R.id.visionView_libraryBtn);
        cameraBtnLP.topMargin=btnTopMargin;
        cameraBtnLP.leftMargin=btnXGap;
        this.cameraBtn.setLayoutParams(cameraBtnLP);

        this.creditLabel=(TextView)v.findViewById(R.id.visionView_creditLabel);
        RelativeLayout.LayoutParams creditLabelLP=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        creditLabelLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Placed under the camera button, so the credit label moves when the button row height
        // changes.
        creditLabelLP.addRule(RelativeLayout.BELOW, R.id.visionView_cameraBtn);
        creditLabelLP.topMargin=80;
        creditLabelLP.rightMargin=50;
        this.creditLabel.setLayoutParams(creditLabelLP);

        // 5% of the content height, 60 px for a 1200 px area, used as the gap above the free
        // button.
        int topMargin=(int)(totalHeight*0.05);
        this.freeBtn=(Button)v.findViewById(R.id.visionView_freeBtn);
        // The free button takes the same width as the image buttons, with its height set by its
        // text.
        RelativeLayout.LayoutParams freeBtnLP=new RelativeLayout.LayoutParams(btnWidth,RelativeLayout.LayoutParams.WRAP_CONTENT);
        freeBtnLP.addRule(RelativeLayout.BELOW, R.id.visionView_creditLabel);
        freeBtnLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        freeBtnLP.topMargin=topMargin;
        freeBtnLP.rightMargin=50;
        this.freeBtn.setLayoutParams(freeBtnLP);
        this.freeBtn.setPadding(0,10,0,10);

        // The views from here on keep their size and position from the layout file; only their
        // references are stored.
        this.supportLangBtn=(Button)v.findViewById(R.id.visionView_supportLangBtn);

        this.freeNoteLabel=(TextView)v.findViewById(R.id.visionView_freeNoteLabel);

        this.warningLabel=(TextView)v.findViewById(R.id.visionView_visionWarningLabel);
        this.isEditPhotoLabel=(TextView)v.findViewById(R.id.visionView_isEditPhotoLabel);

        this.isEditPhotoSeg=(SegmentedGroup)v.findViewById(R.id.visionView_isEditPhotoSegment);
        this.isEditPhotoSeg_noBtn=(RadioButton)v.findViewById(R.id.visionView_isEditPhotoSegment_noBtn);
        this.isEditPhotoSeg_yesBtn=(RadioButton)v.findViewById(R.id.visionView_isEditPhotoSegment_yesBtn);

    }
    public void initUISkin(){
        AppSingleton appSingleton= AppSingleton.getInstance();
        // Used when the skin lookup below throws, for example when the index is out of range or
        // the entry has no code; the exception is swallowed.
        String skinCode="0001";
        try{
            JSONObject skinJSON=appSingleton.skingArray.getJSONObject(appSingleton.skinIndex);
            skinCode=skinJSON.getString("code");
        }catch(Exception e){}

        Resources r=getResources();
        String bgDrawableName="skin"+skinCode+"_tool_bg_selector";
        // getIdentifier looks up the drawable by name at runtime and returns 0 when no drawable of
        // that name exists.
        int resourceID=r.getIdentifier(bgDrawableName,"drawable",getActivity().getPackageName());
        this.bg.setImageResource(resourceID);

        // These two icons always use the 0001 drawables, whichever skin is selected.
        int btnRes=r.getIdentifier("skin0001_photoalbum_selector","drawable",getActivity().getPackageName());
        this.libraryBtn.setBackgroundResource(btnRes);
        btnRes=r.getIdentifier("skin0001_camera_selector","drawable",getActivity().getPackageName());
        this.cameraBtn.setBackgroundResource(btnRes);

        this.titleLabel.setTextColor(Color.WHITE);
        this.creditLabel.setTextColor(Color.WHITE);
        this.freeNoteLabel.setTextColor(Color.WHITE);
        this.warningLabel.setTextColor(Color.WHITE);
        this.isEditPhotoSeg.setTintColor(Color.WHITE,Color.BLACK);

        // A read of -9999 is replaced by 1, which is written back so later reads return 1.
        this.isPhotoEdit=tools.preference_readInt(this.getActivity(),"visionIsEditPhoto");
        if(this.isPhotoEdit==-9999){
            this.isPhotoEdit=1;//yes
            tools.preference_saveInt(this.getActivity(),"visionIsEditPhoto",this.isPhotoEdit);
        }
        // Any stored value other than 1 shows the "no" option as checked.
        if(this.isPhotoEdit==1){
            this.isEditPhotoSeg_yesBtn.setChecked(true);
        }else{
            this.isEditPhotoSeg_noBtn.setChecked(true);
        }
    }
    /**
     * Every label takes its text from the app singleton's text table by key, so all visible text
     * comes from there.
     */
    public void initUIText(){
        AppSingleton appSingleton= AppSingleton.getInstance();
        this.titleLabel.setText(appSingleton.getConstentText("textDetect_imageSource"));
        this.creditLabel.setText(appSingleton.getConstentText("textDetect_creditLabel"));
        this.freeNoteLabel.setText(appSingleton.getConstentText("textDetect_videoNoteLabel"));
        this.warningLabel.setText(appSingleton.getConstentText("textDetect_warningNoteLabel"));
        this.freeBtn.setText(appSingleton.getConstentText("textDetect_freeCreditBtn"));
        this.supportLangBtn.setText(appSingleton.getConstentText("textDetect_supportLangAndNoteBtn"));

        this.isEditPhotoLabel.setText(appSingleton.getConstentText("textDetect_enablePhotoEditStr"));
        this.isEditPhotoSeg_noBtn.setText(appSingleton.getConstentText("no"));
        this.isEditPhotoSeg_yesBtn.setText(appSingleton.getConstentText("yes"));
    }
    /**
     * Close, free, camera and library clicks go to the named methods; the yes/no clicks store
     * their choice in the field and in the preference at once.
     */
    public void initUIAction(){

        this.closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VisionFragment.this.closeBtnPressed();
            }
        });
        this.freeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VisionFragment.this.freeBtnPressed();
            }
        });
        this.cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VisionFragment.this.cameraBtnPressed();
            }
        });
        this.libraryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VisionFragment.this.libraryBtnPressed();
            }
        });
        this.supportLangBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSingleton appSingleton= AppSingleton.getInstance();
                // Shows the long description in a message box with an empty title.
                tools.simpleMessageBox(VisionFragment.this.getActivity(),"",appSingleton.getConstentText("textDetect_supportLangLongDesc"));
            }
        });
        this.isEditPhotoSeg_yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPhotoEdit=1;
                tools.preference_saveInt(VisionFragment.this.getActivity(),"visionIsEditPhoto",isPhotoEdit);
            }
        });
        this.isEditPhotoSeg_noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPhotoEdit=0;
                tools.preference_saveInt(VisionFragment.this.getActivity(),"visionIsEditPhoto",isPhotoEdit);
            }
        });
    }


    /**
     * Used both by the close button and before launching the picker or camera, so the panel is
     * gone when the chosen image returns.
     */
    public void closeBtnPressed(){
        FragmentManager fm=getFragmentManager();
        FragmentTransaction ft=fm.beginTransaction();
        // commitAllowingStateLoss doesn't throw when called after the activity's state was saved,
        // at the cost of the removal possibly being lost on restore.
        ft.remove(this).commitAllowingStateLoss();

        this.parentTC.reloadVariableGetReady(true);
    }

    public void updateVisionCreditUI(){
        AppSingleton appSingleton=AppSingleton.getInstance();
        int visionCredit=InAppDataHelper.getVisionCredit(this.getActivity());
        // The count is appended directly to the label text with no separator added here, e.g. text
        // followed by 5.
        this.creditLabel.setText(appSingleton.getConstentText("textDetect_creditLabel")+ visionCredit);
    }
    public void freeBtnPressed(){
        AppSingleton appSingleton=AppSingleton.getInstance();
        AdRequest adRequest=new AdRequest.Builder().build();

        this.addLoadingView();
        // The loading view stays until one of the two callbacks below runs; on success the ad is
        // shown right away rather than kept for later.
        RewardedAd.load(this.getActivity(),this.admobRewardId,adRequest,new RewardedAdLoadCallback(){
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError){
                Log.d("myDebug",loadAdError.getMessage());
                // Clearing the reference means showRewardedAdsNow logs and shows nothing if it is
                // called after a failed load.
                mRewardedAd=null;
                removeLoadingView();
            }
            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd){
                mRewardedAd=rewardedAd;
                // Must run before showing, since this callback is what clears mRewardedAd once the
                // ad is dismissed.
                rewardedAdsSetFullScreenContentCallback();
                Log.d("myDebug","rewarded Ad was loaded.");
                showRewardedAdsNow();
                removeLoadingView();
            }
        });
    }
    /**
     * Holds the ad between a successful load and its dismissal; null means no ad is ready.
     */
    private RewardedAd mRewardedAd;
    /**
     * Requires mRewardedAd to be non-null; here it is only called from onAdLoaded, just after the
     * assignment.
     */
    public void rewardedAdsSetFullScreenContentCallback(){
        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                Log.d("myDebug","Ad was shown.");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                Log.d("myDebug","Ad failed to show.");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                // Don't forget to set the ad reference to null so you
                // don't show the ad a second time.
                Log.d("myDebug","Ad was dismissed.");
                mRewardedAd = null;
            }
        });
    }
    /**
     * Only shows an ad while one is loaded; otherwise it just logs.
     */
    public void showRewardedAdsNow(){
        FragmentActivity activityContext=this.getActivity();
        if(mRewardedAd!=null){
            mRewardedAd.show(activityContext, new OnUserEarnedRewardListener(){
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem){
                    Log.d("myDebug","The user earned the reward.");
                    // A read-add-write on the stored count: 2 credits become 5. The fixed 3 is
                    // used and the reward item's own amount is ignored.
                    int visionCredit=InAppDataHelper.getVisionCredit(VisionFragment.this.getActivity());
                    visionCredit+=3;
                    InAppDataHelper.saveVisionCredit(VisionFragment.this.getActivity(),visionCredit);
                    // Refreshes the label so the new count shows without reopening the panel.
                    VisionFragment.this.updateVisionCreditUI();
                }
            });
        }else{
            Log.d("myDebug","The rewarded ad wasn't ready yet.");
        }
    }

    /*
        Gallery, Camera Btn
    */
    public void libraryBtnPressed(){
        AppSingleton appSingleton=AppSingleton.getInstance();
        int visionCredit=InAppDataHelper.getVisionCredit(this.getActivity());
        // Only checks that at least one credit remains; with zero the user gets a message box
        // instead of the picker.
        if(visionCredit>0){
            // The removal is committed before the picker starts; since the transaction is queued
            // rather than run at once, getActivity still returns the activity on the next lines.
            this.closeBtnPressed();
            Intent intent=new Intent();
            // Any app offering image content can answer ACTION_GET_CONTENT, and createChooser lets
            // the user pick which one.
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            this.getActivity().startActivityForResult(Intent.createChooser(intent,"Select a photo"),REQUEST_CODE_LibraryImage);
        }else{
            tools.simpleMessageBox(this.getActivity(),"",appSingleton.getConstentText("noVisionCreditPleaseBuyOrFree"));
        }
    }
    public void cameraBtnPressed(){
        AppSingleton appSingleton=AppSingleton.getInstance();
        int visionCredit=InAppDataHelper.getVisionCredit(this.getActivity());
        if(visionCredit>0){
            // Dexter asks for the camera permission at runtime, and the capture is only launched
            // from the granted callback.
            Dexter.withActivity(this.getActivity()).withPermission(Manifest.permission.CAMERA).withListener(new PermissionListener() {
                @Override
                public void onPermissionGranted(PermissionGrantedResponse response) {
                    AppSingleton appSingleton=AppSingleton.getInstance();
                    VisionFragment.this.closeBtnPressed();

                    Intent takePictureIntent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // resolveActivity is null when no app on the device handles image capture,
                    // which leads to the errorTryAgain message.
                    if(takePictureIntent.resolveActivity(VisionFragment.this.getActivity().getPackageManager())!=null){
                        //Create the file where the photo should go
                        File tmpPhotoFile=new File(VisionFragment.this.getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES),"tmpVisionPhoto.jpg");
                        // The same file name is reused for every capture in the app's external
                        // pictures directory; createNewFile returns false without error if the
                        // file is already there.
                        try {
                            tmpPhotoFile.createNewFile();
                            // The authority string must match a FileProvider declared in the
                            // manifest, otherwise getUriForFile throws and the catch shows the
                            // camera-permission message.
                            Uri photoUri = FileProvider.getUriForFile(VisionFragment.this.getActivity(),"com.veldario.provider",tmpPhotoFile);
                            // With EXTRA_OUTPUT set, the camera app writes the full image into
                            // that file rather than returning it in the result intent.
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                            VisionFragment.this.getActivity().startActivityForResult(takePictureIntent,REQUEST_CODE_CameraImage);
                        }catch(Exception e){
                            tools.simpleMessageBox(VisionFragment.this.getActivity(),"",appSingleton.getConstentText("cameraPermissionRequired_android"));
                        }
                    }else{
                        tools.simpleMessageBox(VisionFragment.this.getActivity(),"",appSingleton.getConstentText("errorTryAgain"));
                    }
                }

                @Override
                public void onPermissionDenied(PermissionDeniedResponse response) {
                    AppSingleton appSingleton=AppSingleton.getInstance();
                    tools.simpleMessageBox(VisionFragment.this.getActivity(),"",appSingleton.getConstentText("cameraPermissionRequired_android"));
                }
                @Override
                public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                    // Continues straight to the system permission dialog without showing any
                    // rationale first.
                    token.continuePermissionRequest();
                }
            }).check();
        }else{
            tools.simpleMessageBox(this.getActivity(),"",appSingleton.getConstentText("noVisionCreditPleaseBuyOrFree"));
        }
    }

    public void addLoadingView(){
        // Needs a container with id mainFrameLayout in the activity's layout; the loading view is
        // added there, outside this fragment's own views.
        this.getActivity().getSupportFragmentManager().beginTransaction().add(R.id.mainFrameLayout,this.loadingView).commitAllowingStateLoss();
    }
    public void removeLoadingView(){
        // Removes the same instance that addLoadingView added, so calls must pair one add with one
        // remove.
        this.getActivity().getSupportFragmentManager().beginTransaction().remove(this.loadingView).commitAllowingStateLoss();
    }

}
