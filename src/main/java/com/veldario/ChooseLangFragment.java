/*
 * Shows twelve language radio buttons and an OK button, and uses them to set the app's UI language
 * in the shared AppSingleton. The first choice is preselected from the device's country. Each
 * radio tap only records an index in uiLangIndex, and nothing is applied until OK is tapped. OK
 * reloads the language texts, saves and reloads settings, refreshes the parent screen, and removes
 * this fragment. It also records isHideChooseLang as 1, both in preferences and on the parent.
 */
package com.veldario;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.Locale;

public class ChooseLangFragment extends Fragment {
    /**
     * Owning screen, assigned from outside this class; it must be non-null before OK is tapped,
     * because the OK handler calls three members on it.
     */
    TranslateChinese parentTC;
    Tools tools = new Tools();

    SegmentedGroup seg;

    /**
     * Index each button stands for in uiLangIndex: zh 0, cn 1, ja 2, ko 3, en 4, es 5, ru 6, de 7,
     * fr 8, it 9, th 10, vi 11.
     */
    RadioButton zhBtn, cnBtn, jaBtn, koBtn,enBtn, esBtn, ruBtn, deBtn,frBtn, itBtn, thBtn, viBtn;
    Button okBtn;

    public ChooseLangFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View finalView = inflater.inflate(
                R.layout.fragment_choose_lang, container, false);
        finalView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // initUISize must run first: it looks up every view into the fields that the other three
        // steps use.
        initUISize(finalView);
        initUISkin();
        initUIText();
        initUIAction();

        return finalView;
    }

    public void initUISize(View v){
        //size set
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // Each language button is 40% of screen width, truncated; a 1080-pixel-wide display gives
        // 432 pixels.
        int btnWid = (int)(width * 0.4);

        seg = (SegmentedGroup) v.findViewById(R.id.chooseLang_langSeg);

        zhBtn = (RadioButton)v.findViewById(R.id.chooseLang_langSeg_zhBtn);
        cnBtn = (RadioButton)v.findViewById(R.id.chooseLang_langSeg_cnBtn);
        jaBtn = (RadioButton)v.findViewById(R.id.chooseLang_langSeg_jaBtn);
        koBtn = (RadioButton)v.findViewById(R.id.chooseLang_langSeg_koBtn);
        enBtn = (RadioButton)v.findViewById(R.id.chooseLang_langSeg_enBtn);
        esBtn = (RadioButton)v.findViewById(R.id.chooseLang_langSeg_esBtn);
        ruBtn = (RadioButton)v.findViewById(R.id.chooseLang_langSeg_ruBtn);
        deBtn = (RadioButton)v.findViewById(R.id.chooseLang_langSeg_deBtn);
        frBtn = (RadioButton)v.findViewById(R.id.chooseLang_langSeg_frBtn);
        itBtn = (RadioButton)v.findViewById(R.id.chooseLang_langSeg_itBtn);
        thBtn = (RadioButton)v.findViewById(R.id.chooseLang_langSeg_thBtn);
        viBtn = (RadioButton)v.findViewById(R.id.chooseLang_langSeg_viBtn);

        okBtn = (Button)v.findViewById(R.id.chooseLang_okBtn);

        zhBtn.setWidth(btnWid);
        cnBtn.setWidth(btnWid);
        jaBtn.setWidth(btnWid);
        koBtn.setWidth(btnWid);
        enBtn.setWidth(btnWid);
        esBtn.setWidth(btnWid);
        ruBtn.setWidth(btnWid);
        deBtn.setWidth(btnWid);
        frBtn.setWidth(btnWid);
        itBtn.setWidth(btnWid);
        thBtn.setWidth(btnWid);
        viBtn.setWidth(btnWid);
    }

    public void initUISkin(){
        int highlightColor = Color.rgb(150,150,150);
        seg.setTintColor(Color.WHITE, Color.BLACK);
        okBtn.setTextColor(tools.createColorStateList(Color.BLACK, highlightColor ,Color.BLACK, Color.BLACK));
    }

    public void initUIText(){
        AppSingleton as = AppSingleton.getInstance();
        // The preselection comes from the default locale's three-letter country code, not from its
        // language. Hong Kong and Taiwan both map to zh (0) and mainland China maps to cn (1). Any
        // country not listed, such as the United States, falls to en (4).
        String country = Locale.getDefault().getISO3Country();


        if (country.equals("HKG")) {
            zhBtn.setChecked(true);
            // Each branch writes the index straight into AppSingleton as well as checking the
            // button, so tapping OK without touching any button still applies the preselected
            // language.
            as.uiLangIndex = 0;
        }
        else if (country.equals("TWN")){
            zhBtn.setChecked(true);
            as.uiLangIndex = 0;
        }
        else if (country.equals("CHN")) {
            cnBtn.setChecked(true);
            as.uiLangIndex = 1;
        }
        else if (country.equals("JPN")) {
            jaBtn.setChecked(true);
            as.uiLangIndex = 2;
        }
        else if (country.equals("KOR")) {
            koBtn.setChecked(true);
            as.uiLangIndex = 3;
        }
        else if (country.equals("ESP")) {
            esBtn.setChecked(true);
            as.uiLangIndex = 5;
        }
        else if (country.equals("RUS")) {
            ruBtn.setChecked(true);
            as.uiLangIndex = 6;
        }
        else if (country.equals("DEU")) {
            deBtn.setChecked(true);
            as.uiLangIndex = 7;
        }
        else if (country.equals("FRA")) {
            frBtn.setChecked(true);
            as.uiLangIndex = 8;
        }
        else if (country.equals("ITA")) {
            itBtn.setChecked(true);
            as.uiLangIndex = 9;
        }

        else if (country.equals("THA")) {
            thBtn.setChecked(true);
            as.uiLangIndex = 10;
        }
        else if (country.equals("VNM")) {
            viBtn.setChecked(true);
            as.uiLangIndex = 11;
        }
        else{
            enBtn.setChecked(true);
            as.uiLangIndex = 4;
        }
    }

    public void initUIAction(){
        // Each radio listener only stores its own index in the singleton; the index is not applied
        // until OK runs.
        zhBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                AppSingleton as = AppSingleton.getInstance();
                as.uiLangIndex = 0;

            }
        });

        cnBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                AppSingleton as = AppSingleton.getInstance();
                as.uiLangIndex = 1;
            }
        });

        jaBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                AppSingleton as = AppSingleton.getInstance();
                as.uiLangIndex = 2;
            }
        });

        koBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                AppSingleton as = AppSingleton.getInstance();
                as.uiLangIndex = 3;
            }
        });

        enBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                AppSingleton as = AppSingleton.getInstance();
                as.uiLangIndex = 4;
            }
        });

        esBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                AppSingleton as = AppSingleton.getInstance();
                as.uiLangIndex = 5;
            }
        });

        ruBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                AppSingleton as = AppSingleton.getInstance();
                as.uiLangIndex = 6;
            }
        });

        deBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                AppSingleton as = AppSingleton.getInstance();
                as.uiLangIndex = 7;
            }
        });

        frBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                AppSingleton as = AppSingleton.getInstance();
                as.uiLangIndex = 8;
            }
        });

        itBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                AppSingleton as = AppSingleton.getInstance();
                as.uiLangIndex = 9;
            }
        });

        thBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                AppSingleton as = AppSingleton.getInstance();
                as.uiLangIndex = 10;
            }
        });

        viBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                AppSingleton as = AppSingleton.getInstance();
                as.uiLangIndex = 11;
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // OK applies the pending index. reloadLanguage switches to uiLangIndex first, then
                // saveSettings runs before loadSettings, so the reload reads back the values just
                // saved.
                AppSingleton as = AppSingleton.getInstance();
                //reload text of parent
                as.reloadLanguage(getActivity(), as.uiLangIndex);
                as.saveSettings(getActivity());
                as.loadSettings(getActivity());
                
                // The parent is refreshed through reloadVariableGetReady and then reloadSkin with
                // the current skinIndex, after settings have been reloaded.
                parentTC.reloadVariableGetReady(true);
                parentTC.reloadSkin(as.skinIndex);

                //remove fragment
                FragmentManager fragmentManager = getFragmentManager();
                // Removed with plain commit, unlike the close button in AppsFragment; commit
                // throws IllegalStateException if the activity has already saved its state.
                fragmentManager.beginTransaction().remove(ChooseLangFragment.this).commit();

                // The dismissal flag goes into preferences under isHideChooseLang and onto the
                // parent's field, so the in-memory value matches the stored one without rereading
                // preferences.
                tools.preference_saveInt(getActivity(), "isHideChooseLang", 1);
                parentTC.isHideChooseLang = 1;

            }
        });
    }
}
