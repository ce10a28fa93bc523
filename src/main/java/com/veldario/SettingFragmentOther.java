/*
 * Shows the "other" settings tab: hiding Chinese, Chinese voice choice, text-to-speech speed and
 * English accent. onCreateView finds and sizes the views, tints them from the current skin, fills
 * labels and initial selections from AppSingleton and the stored "ttsSpeed" preference, and then
 * attaches listeners. Each listener writes its choice straight into an AppSingleton field; this
 * class does not save them. The speed slider and the accent buttons are gated, by a Features check
 * and by app.isEnglishVoiceStyleEnabled. When locked, they reset the selection and show a dialog
 * whose Yes button calls parentTC.toolFeatureBtnPressed(false) through sfBase. Slider progress and
 * speed convert through two bucket tables with steps of 10 and 0.2.
 */
package com.veldario;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import info.hoang8f.android.segmented.SegmentedGroup;

import org.json.JSONObject;

public class SettingFragmentOther extends Fragment{
    /**
     * Set by SettingFragmentBase when the tab is created; used only by the unlock dialog to reach
     * parentTC.
     */
    SettingFragmentBase sfBase;

    Tools tools = new Tools();

    SegmentedGroup isHideTChineseSeg;
    RadioButton isHideTChineseSeg_noBtn;
    RadioButton isHideTChineseSeg_yesBtn;
    SegmentedGroup canManSeg;
    RadioButton canManSeg_canBtn;
    RadioButton canManSeg_manBtn;

    SeekBar ttsSpeedSeekBar;

    SegmentedGroup enVoiceStyleSeg;
    RadioButton enVoiceStyleSeg_gbBtn;
    RadioButton enVoiceStyleSeg_usBtn;

    TextView isHideTChineseSegLabel;
    TextView canManSegLabel;
    TextView ttsSpeedLabel;
    TextView enVoiceStyleSegLabel;

    boolean isThisFragmentCreated = false;
    /**
     * Keeps the slider from opening a new dialog on every progress callback while one is already
     * up; both dialog buttons clear it, and the accent buttons neither check nor set it.
     */
    boolean isGeneralAskFeatureDisplaying = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setting_other_tab, container, false);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initUISize(rootView);
        initUISkin();
        initUIText();
        initUIAction();

        isThisFragmentCreated = true;

        return rootView;
    }

    public void initUISize(View rootView) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;

        isHideTChineseSegLabel = (TextView) rootView.findViewById(R.id.setting_base_other_isHideTChineseSegLabel);

        isHideTChineseSeg = (SegmentedGroup) rootView.findViewById(R.id.setting_base_other_isHideTChineseSeg_seg);
        isHideTChineseSeg_noBtn = (RadioButton) rootView.findViewById(R.id.setting_base_other_isHideTChineseSeg_noBtn);
        isHideTChineseSeg_yesBtn = (RadioButton) rootView.findViewById(R.id.setting_base_other_isHideTChineseSeg_yesBtn);

        canManSegLabel = (TextView) rootView.findViewById(R.id.setting_base_other_tChineseVoiceLabel);

        canManSeg = (SegmentedGroup) rootView.findViewById(R.id.setting_base_other_tChineseVoice_seg);
        canManSeg_canBtn = (RadioButton) rootView.findViewById(R.id.setting_base_other_tChineseVoice_canBtn);
        canManSeg_manBtn = (RadioButton) rootView.findViewById(R.id.setting_base_other_tChineseVoice_manBtn);

        ttsSpeedLabel = (TextView) rootView.findViewById(R.id.setting_base_other_ttsSpeedLabel);

        ttsSpeedSeekBar = (SeekBar) rootView.findViewById(R.id.setting_base_other_ttsSpeedSeekBar);
        // Slider width is 70% of screen width, e.g. 1080 px wide gives 756 px, placed under its
        // label.
        RelativeLayout.LayoutParams ttsSpeedSeekBar_layoutParams = new RelativeLayout.LayoutParams((int) (0.7 * screenWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
        ttsSpeedSeekBar_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ttsSpeedSeekBar_layoutParams.addRule(RelativeLayout.BELOW, R.id.setting_base_other_ttsSpeedLabel);
        ttsSpeedSeekBar.setLayoutParams(ttsSpeedSeekBar_layoutParams);

        enVoiceStyleSegLabel = (TextView) rootView.findViewById(R.id.setting_base_other_englishVoiceStyleLabel);

        enVoiceStyleSeg = (SegmentedGroup) rootView.findViewById(R.id.setting_base_other_englishVoiceStyle_seg);
        enVoiceStyleSeg_gbBtn = (RadioButton) rootView.findViewById(R.id.setting_base_other_englishVoiceStyle_gbBtn);
        enVoiceStyleSeg_usBtn = (RadioButton) rootView.findViewById(R.id.setting_base_other_englishVoiceStyle_usBtn);
    }

    public void initUISkin() {
        // Load skin
        AppSingleton app = AppSingleton.getInstance();
        String skinCode;
        // Same skin lookup as the base fragment: any failure falls back to "0001".
        try {
            JSONObject skinJson = app.skingArray.getJSONObject(app.skinIndex);
            skinCode = skinJson.getString("code");
        } catch (Exception e) {
            Log.d("mydebug", e.toString());
            skinCode = "0001";
        }

        JSONObject settingJson = tools.readJSONObjectFromRaw(getActivity(), "skin"+skinCode+"_setting");
        // A missing or bad colour key aborts the rest of this block silently, so labels and groups
        // keep their layout colours.
        try {
            int R = settingJson.getInt("inOutLabel_fontColor_R");
            int G = settingJson.getInt("inOutLabel_fontColor_G");
            int B = settingJson.getInt("inOutLabel_fontColor_B");
            int fontColor = Color.rgb(R, G, B);

            ttsSpeedLabel.setTextColor(fontColor);
            // SRC_ATOP paints the skin colour over the slider's progress drawable while keeping
            // its shape.
            ttsSpeedSeekBar.getProgressDrawable().setColorFilter(fontColor, PorterDuff.Mode.SRC_ATOP);
            isHideTChineseSegLabel.setTextColor(fontColor);
            enVoiceStyleSegLabel.setTextColor(fontColor);
            canManSegLabel.setTextColor(fontColor);

            if (skinCode.equals("0001")) {
                isHideTChineseSeg.setTintColor(fontColor, Color.BLACK);
                canManSeg.setTintColor(fontColor, Color.BLACK);
                enVoiceStyleSeg.setTintColor(fontColor, Color.BLACK);
            } else {
                isHideTChineseSeg.setTintColor(fontColor, Color.WHITE);
                canManSeg.setTintColor(fontColor, Color.WHITE);
                enVoiceStyleSeg.setTintColor(fontColor, Color.WHITE);
            }

        } catch (Exception ex) {
            // do nothing
        }
    }

    public void initUIText() {
        AppSingleton app = AppSingleton.getInstance();

        isHideTChineseSegLabel.setText(app.getConstentText("settingView_hideCantoneseMandarinLabel"));

        isHideTChineseSeg_noBtn.setText(app.getConstentText("no"));
        isHideTChineseSeg_yesBtn.setText(app.getConstentText("yes"));

        // 0 selects "no"; any other stored value selects "yes". The voice and accent choices below
        // follow the same 0/non-zero split.
        if (app.isHideTChineseSeg == 0) {
            isHideTChineseSeg_noBtn.setChecked(true);
        } else {
            isHideTChineseSeg_yesBtn.setChecked(true);
        }

        canManSegLabel.setText(app.getConstentText("settingView_voiceForTChineseLabel"));
        if (app.tChineseVoice == 0) {
            canManSeg_canBtn.setChecked(true);
        } else {
            canManSeg_manBtn.setChecked(true);
        }

        // default rate
        float ttsRate = tools.preference_readFloat(getActivity(), "ttsSpeed");
        if (ttsRate == -9999) {
            tools.preference_saveFloat(getActivity(), "ttsSpeed", 1.0f);
            ttsRate = 1.0f;
        }
        // Float concatenation shows the rate with its decimal, e.g. "... 1.0".
        ttsSpeedLabel.setText(app.getConstentText("setting_translate_tts_speed_label") + " " + ttsRate);
        int ttsProgress = ttsSpeedFromFloatToProgress(ttsRate);
        // Runs before initUIAction attaches the slider listener, so this initial position skips
        // the feature check and the dialog.
        ttsSpeedSeekBar.setProgress(ttsProgress);

        enVoiceStyleSegLabel.setText(app.getConstentText("setting_translate_english_voice_style_label"));
        enVoiceStyleSeg_usBtn.setText(app.getConstentText("general_us_Accent"));
        enVoiceStyleSeg_gbBtn.setText(app.getConstentText("general_uk_Accent"));

        if (app.englishVoiceStyle == 0) {
            enVoiceStyleSeg_gbBtn.setChecked(true);
        } else {
            enVoiceStyleSeg_usBtn.setChecked(true);
        }



        // font size
        int fontSize = app.getConstentInt("settingViewFontSize");
        isHideTChineseSegLabel.setTextSize(fontSize);
        canManSegLabel.setTextSize(fontSize);
        ttsSpeedLabel.setTextSize(fontSize);
        enVoiceStyleSegLabel.setTextSize(fontSize);
    }

    public void initUIAction() {
        isHideTChineseSeg_yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppSingleton app = AppSingleton.getInstance();
                app.isHideTChineseSeg = 1;
            }
        });
        isHideTChineseSeg_noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppSingleton app = AppSingleton.getInstance();
                app.isHideTChineseSeg = 0;
            }
        });

        // When the feature is enabled, progress maps to a rate in app.ttsSpeedRate and the label
        // updates, e.g. 73 gives 1.6. When locked, the slider snaps back to 50. That setProgress
        // fires this callback again with 50, but setting 50 a second time causes no further
        // callback, and the flag keeps it to one dialog.
        ttsSpeedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                Features features = Features.getInstance();
                AppSingleton app = AppSingleton.getInstance();
                if (features.is_translate_tts_speed_enable(getActivity()) == 1) {
                    app.ttsSpeedRate = ttsSpeedFromProgressToFloat(i);
                    ttsSpeedLabel.setText(app.getConstentText("setting_translate_tts_speed_label") + " " + app.ttsSpeedRate);
                } else {
                    ttsSpeedSeekBar.setProgress(50); // default rate, display 1.0
                    if (!isGeneralAskFeatureDisplaying) {
                        isGeneralAskFeatureDisplaying = true;
                        displayAskGeneralFeatureAlert();
                    }
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        canManSeg_canBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppSingleton app = AppSingleton.getInstance();
                app.tChineseVoice = 0;
            }
        });
        canManSeg_manBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppSingleton app = AppSingleton.getInstance();
                app.tChineseVoice = 1;
            }
        });

        enVoiceStyleSeg_gbBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppSingleton app = AppSingleton.getInstance();
                // When the accent feature is locked, the selection is forced back to US and the
                // unlock dialog is shown; englishVoiceStyle is left unchanged.
                if (app.isEnglishVoiceStyleEnabled) {
                    app.englishVoiceStyle = 0;
                } else {
                    enVoiceStyleSeg_usBtn.setChecked(true);
                    displayAskGeneralFeatureAlert();
                }
            }
        });
        enVoiceStyleSeg_usBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppSingleton app = AppSingleton.getInstance();
                // Only an unlocked feature stores 1; when locked, US stays checked and the dialog
                // is shown, as for the other button.
                if (app.isEnglishVoiceStyleEnabled) {
                    app.englishVoiceStyle = 1;
                } else {
                    enVoiceStyleSeg_usBtn.setChecked(true);
                    displayAskGeneralFeatureAlert();
                }
            }
        });
    }

    /**
     * The dialog cannot be dismissed by back or outside taps, so one of the two buttons always
     * runs and clears the flag. Yes needs sfBase and its parentTC to be non-null.
     */
    public void displayAskGeneralFeatureAlert() {
        final AppSingleton app = AppSingleton.getInstance();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("");
        builder.setMessage(app.getConstentText("general_ask_unlock_this_function"));
        builder.setPositiveButton(app.getConstentText("yes"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sfBase.parentTC.toolFeatureBtnPressed(false);

                isGeneralAskFeatureDisplaying = false;
            }
        });
        builder.setNegativeButton(app.getConstentText("no"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isGeneralAskFeatureDisplaying = false;
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Exact float equality: only the nine listed values map to 10..90; 2.0 and any other value,
     * e.g. 0.5, give 100.
     */
    public int ttsSpeedFromFloatToProgress(float val) {
        if (val == 0.2f) {
            return 10;
        } else if (val == 0.4f) {
            return 20;
        } else if (val == 0.6f) {
            return 30;
        } else if (val == 0.8f) {
            return 40;
        } else if (val == 1.0f) {
            return 50;
        } else if (val == 1.2f) {
            return 60;
        } else if (val == 1.4f) {
            return 70;
        } else if (val == 1.6f) {
            return 80;
        } else if (val == 1.8f) {
            return 90;
        } else {
            return 100;
        }
    }

    /**
     * Buckets of ten with an inclusive upper bound: 0–10 gives 0.2, 41–50 gives 1.0, and above 90
     * gives 2.0. Values below 0 also reach the final else and give 2.0. A round trip snaps to the
     * bucket top, e.g. 73 gives 1.6, which converts back to 80.
     */
    public float ttsSpeedFromProgressToFloat(int val) {
        if (val > -1 && val <= 10) {
            return 0.2f;
        } else if (val > 10 && val <= 20) {
            return 0.4f;
        } else if (val > 20 && val <= 30) {
            return 0.6f;
        } else if (val > 30 && val <= 40) {
            return 0.8f;
        } else if (val > 40 && val <= 50) {
            return 1.0f;
        } else if (val > 50 && val <= 60) {
            return 1.2f;
        } else if (val > 60 && val <= 70) {
            return 1.4f;
        } else if (val > 70 && val <= 80) {
            return 1.6f;
        } else if (val > 80 && val <= 90) {
            return 1.8f;
        } else {
            return 2.0f;
        }
    }
}
