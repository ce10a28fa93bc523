/*
 * Shows the note stored in one favourite record in an editable field and lets the user clear, save
 * or close it. The creator must set favData, favIndex and parentFavF before the view is created,
 * because loading and saving read them. onCreateView calls initUISize, initUISkin, initUIText and
 * initUIAction in that order. Saving writes the text into favData under "rNoteText", puts favData
 * back at favIndex in the parent's listOfFavRev and persists that list with saveFavJSON. Text
 * longer than appSingleton.noteMaxChar is refused with a message box or an upgrade prompt.
 */
package com.veldario;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

public class NoteFragment extends Fragment {
    Tools tools = new Tools();

    //external var
    JSONObject favData;
    int favIndex;
    FavFragment parentFavF;
    /**
     * Note loaded from favData in initUIText; stays empty when favData is unset or has no
     * "rNoteText".
     */
    String noteText = "";

    EditText noteET;
    TextView note_titleLabel, note_notifyLabel;
    RelativeLayout topBtnRL, topSecBtnRL;

    ImageButton clearBtn, closeBtn, saveBtn;
    ImageView note_bgImageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.fragment_noteview, container, false);
        // Forces the inflated root to fill its container, whatever the layout file declares.
        myView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // initUISize looks up every view field, so it must run first; the later steps would
        // dereference null fields without it.
        initUISize(myView);
        initUISkin();
        initUIText();
        initUIAction();

        return myView;
    }

    /**
     * Sizes the bars and controls as fractions of the screen height in pixels. For example, a
     * height of 2000 gives bars 140 high, a close button 98×98, a clear button 78×98, a save
     * button 78×78 and a note field 1600 high.
     */
    public void initUISize(View v) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int maxH = size.y;

        RelativeLayout.LayoutParams params;

        int topBtnHeight = (int)(maxH * 0.07);
        int elementSizeW_top = (int)(topBtnHeight * 0.7);

        int elementHeight = (int)(maxH * 0.8);

        topBtnRL = (RelativeLayout) v.findViewById(R.id.note_topBtnRL);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, topBtnHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.leftMargin = 20;
        params.rightMargin = 20;
        topBtnRL.setLayoutParams(params);

        note_bgImageView = v.findViewById(R.id.note_bgImageView);
        note_titleLabel = (TextView) v.findViewById(R.id.note_titleLabel);

        closeBtn = (ImageButton) v.findViewById(R.id.note_closeBtn);
        params = new RelativeLayout.LayoutParams(elementSizeW_top, elementSizeW_top);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        closeBtn.setLayoutParams(params);

        // The second bar sits directly below the first one, and the note field sits below the
        // second bar.
        topSecBtnRL = (RelativeLayout) v.findViewById(R.id.note_topSecBtnRL);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, topBtnHeight);
        params.addRule(RelativeLayout.BELOW, R.id.note_topBtnRL);
        params.leftMargin = 20;
        params.rightMargin = 20;
        topSecBtnRL.setLayoutParams(params);

        clearBtn = (ImageButton) v.findViewById(R.id.note_clearBtn);
        params = new RelativeLayout.LayoutParams((int)(elementSizeW_top *0.8), elementSizeW_top);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        clearBtn.setLayoutParams(params);

        saveBtn = (ImageButton) v.findViewById(R.id.note_saveBtn);
        params = new RelativeLayout.LayoutParams((int)(elementSizeW_top * 0.8), (int)(elementSizeW_top * 0.8));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        saveBtn.setLayoutParams(params);

        note_notifyLabel = (TextView) v.findViewById(R.id.note_notifyLabel);

        noteET = (EditText) v.findViewById(R.id.note_noteET);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, elementHeight);
        params.addRule(RelativeLayout.BELOW, R.id.note_topSecBtnRL);
        params.leftMargin = 20;
        params.rightMargin = 20;
        noteET.setLayoutParams(params);
    }

    /**
     * Picks the current skin code from the singleton's skingArray at skinIndex, falling back to
     * "0001" on any failure. Drawables are then found by name, so "0002" loads "skin0002bg".
     * getIdentifier returns 0 when no such drawable exists.
     */
    public void initUISkin() {
        AppSingleton appSingleton = AppSingleton.getInstance();

        String currentSkinCode = "";
        try {
            currentSkinCode = appSingleton.skingArray.getJSONObject(appSingleton.skinIndex).getString("code");
        } catch (Exception e) {
            Log.d("mydebug", e.toString());
            currentSkinCode = "0001";
        }

        Resources res = getResources();
        String packageName = getActivity().getPackageName();

        note_bgImageView.setImageResource(res.getIdentifier("skin" + currentSkinCode + "bg", "drawable", packageName));

        clearBtn.setImageResource(res.getIdentifier("clear" + currentSkinCode + "_selector", "drawable", packageName));
        closeBtn.setImageResource(res.getIdentifier("skin" + currentSkinCode + "_closebtn_selector", "drawable", packageName));
        saveBtn.setImageResource(res.getIdentifier("skin" + currentSkinCode + "_saveicon_selector", "drawable", packageName));

        // Label colour comes from the raw JSON resource for the skin. If any of the R, G or B keys
        // is missing, the exception is swallowed and both labels keep their layout colour.
        JSONObject skinJSON = tools.readJSONObjectFromRaw(getActivity(), "skin" + currentSkinCode + "_setting");
        try {
            int inOutLabelColorInt = Color.rgb(skinJSON.getInt("inOutLabel_fontColor_R"), skinJSON.getInt("inOutLabel_fontColor_G"), skinJSON.getInt("inOutLabel_fontColor_B"));

            note_titleLabel.setTextColor(inOutLabelColorInt);
            note_notifyLabel.setTextColor(inOutLabelColorInt);
        } catch (Exception e) {

        }
    }

    public void initUIText() {
        AppSingleton appSingleton = AppSingleton.getInstance();

        note_titleLabel.setText(appSingleton.getConstentText("favView_noteTitle"));
        // Clears the notify label, which later shows either the character count or the saved
        // message.
        note_notifyLabel.setText("");

        try {
            noteText = favData.getString("rNoteText");
        } catch (Exception e) {
            noteText = "";
        }

        // An empty note shows the hint text instead of setting empty text.
        if ( noteText.length()>0 ) {
            noteET.setText(noteText);
        } else {
            noteET.setHint(appSingleton.getConstentText("favView_notNoteStr"));
        }
    }

    public void initUIAction() {
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing only empties the field and saves nothing; setText also fires the
                // TextWatcher below, which recalculates the notify label.
                noteET.setText("");
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                tools.makeEditTextKeyboardDismissWhenNotFocus(noteET , getActivity() );
                // Removes this fragment without saving, so any unsaved edits are lost.
                // commitAllowingStateLoss lets the removal go through even after the activity
                // state has been saved.
                getFragmentManager().beginTransaction().remove(NoteFragment.this).commitAllowingStateLoss();
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveFavData();
            }
        });

        noteET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                AppSingleton appSingleton = AppSingleton.getInstance();

                // Warns while typing once the text passes the limit. With noteMaxChar 500, typing
                // the 501st character shows "501" followed by the "wordText" string. Going back to
                // 500 or fewer clears the label.
                int strLen = s.length();
                if ( strLen > appSingleton.noteMaxChar ) {
                    note_notifyLabel.setText( strLen + appSingleton.getConstentText("wordText") );
                } else {
                    note_notifyLabel.setText("");
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Checks the length again at save time, because the TextWatcher only warns and does not block
     * input.
     */
    public void saveFavData() {
        AppSingleton appSingleton = AppSingleton.getInstance();
        Features features = Features.getInstance();

        String newNoteText = noteET.getText().toString();

        if ( newNoteText.length() > appSingleton.noteMaxChar ) {
            // is_fav_note_max_enable returning 1 shows a plain limit message; any other value
            // offers the upgrade dialog instead.
            if (features.is_fav_note_max_enable(getActivity()) == 1) {
                tools.simpleMessageBox(getActivity(), "", appSingleton.getConstentText("favNoteReachUpperLimit"));
            } else {
                AlertDialog.Builder goUpgradeDialog = new AlertDialog.Builder(getActivity());
                goUpgradeDialog.setTitle("");
                goUpgradeDialog.setMessage( appSingleton.getConstentText("favNoteUpgrade") );
                goUpgradeDialog.setPositiveButton( appSingleton.getConstentText("yes"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tools.makeEditTextKeyboardDismissWhenNotFocus(noteET, getActivity());
                        // The "yes" answer hands control to
                        // parentFavF.parentTC.toolFeatureBtnPressed(false); "no" only closes the
                        // dialog.
                        parentFavF.parentTC.toolFeatureBtnPressed(false);
                    }
                });
                goUpgradeDialog.setNegativeButton(appSingleton.getConstentText("no"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                // Not cancelable, so the dialog can only be left with yes or no.
                goUpgradeDialog.setCancelable(false);
                goUpgradeDialog.show();
            }
        } else {
            try {
                // favData is changed before the list is saved, so if saveFavJSON throws, favData
                // still holds the new text.
                favData.put("rNoteText" , newNoteText);
                parentFavF.listOfFavRev.put(favIndex, favData);
                parentFavF.saveFavJSON(parentFavF.listOfFavRev);

                // The saved label is shown only when every step above succeeds; any exception
                // leaves the label unchanged.
                note_notifyLabel.setText( appSingleton.getConstentText("str_saved") );
            } catch (Exception e) {

            }
        }
    }


}
