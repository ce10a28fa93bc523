/*
 * Shows the favourites file as a full-screen list. onCreateView sizes the top bar and the list
 * from the screen height, applies the current skin, sets the title and loads the file newest first
 * into a MyListRowAdapter, then wires the clicks. A row click stacks a NoteFragment on
 * mainFrameLayout. It gets the row's entry, its position in the reversed list and a back
 * reference, through which saveFavJSON writes an edited list back in file order. Closing tells the
 * TranslateChinese parent to reload before this fragment removes itself, so parentTC must be set
 * before the close button is used.
 */
package com.veldario;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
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

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the saved favourites, newest first; a row opens its note in NoteFragment.
 */
public class FavFragment extends Fragment {
    /**
     * Set by whoever adds this fragment; the close handler calls it.
     */
    TranslateChinese parentTC;
    Tools tools = new Tools();

    ImageView bgImageView;
    RelativeLayout topBtnRL;
    TextView titleLabel;
    ImageButton closeBtn;
    ListView listview;

    /**
     * Read and written in the external cache directory through Tools.
     */
    String favFileName = "favdata.json";
    /**
     * The favourites file read newest first; list positions and NoteFragment.favIndex refer to it.
     */
    JSONArray listOfFavRev;

    /**
     * initUISize must run first, because it looks up the views that the other three steps use.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View favView = inflater.inflate(R.layout.fragment_favview, container, false);
        favView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initUISize(favView);
        initUISkin();
        initUIText();
        initUIAction();
        return favView;
    }

    public void initUISize(View favView) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // On a 1920-pixel-high screen the bar is 134 pixels high and the close button 93 pixels
        // square.
        int topBtnRLHeight = (int) (0.07 * size.y);
        int btnSize = (int) (0.7 * topBtnRLHeight);

        bgImageView = (ImageView) favView.findViewById(R.id.fav_bgImageView);
        titleLabel = (TextView) favView.findViewById(R.id.fav_titleLabel);

        topBtnRL = (RelativeLayout) favView.findViewById(R.id.fav_topBtnRL);
        RelativeLayout.LayoutParams topBtnRLParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, topBtnRLHeight);
        topBtnRLParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Margins are raw pixels, not scaled by screen density.
        topBtnRLParam.leftMargin = 20;
        topBtnRLParam.rightMargin = 20;
        topBtnRL.setLayoutParams(topBtnRLParam);

        closeBtn = (ImageButton) favView.findViewById(R.id.fav_closeBtn);
        RelativeLayout.LayoutParams closeBtnParam = new RelativeLayout.LayoutParams(btnSize, btnSize);
        closeBtnParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeBtnParam.addRule(RelativeLayout.CENTER_VERTICAL);
        closeBtn.setLayoutParams(closeBtnParam);

        listview = (ListView) favView.findViewById(R.id.fav_listView);
        RelativeLayout.LayoutParams lvParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lvParam.addRule(RelativeLayout.BELOW, R.id.fav_topBtnRL);
        lvParam.leftMargin = 20;
        lvParam.rightMargin = 20;
        listview.setLayoutParams(lvParam);
    }

    public void initUISkin() {
        AppSingleton appSingleton = AppSingleton.getInstance();
        // Fallback for when skinIndex has no entry in skingArray.
        String skinCode = "0001";
        try {
            skinCode = appSingleton.skingArray.getJSONObject(appSingleton.skinIndex).getString("code");
        } catch (Exception e) {
        }
        Resources resources = getResources();
        String packageName = getActivity().getPackageName();
        // Drawables are found by a name built from the skin code; getIdentifier gives 0 when no
        // such drawable exists.
        bgImageView.setImageResource(resources.getIdentifier("skin" + skinCode + "bg", "drawable", packageName));
        closeBtn.setImageResource(resources.getIdentifier("skin" + skinCode + "_closebtn_selector", "drawable", packageName));

        // A missing setting resource gives null, and the getInt calls then throw into the empty
        // catch, so the title keeps its layout colour.
        JSONObject skinSetting = tools.readJSONObjectFromRaw(getActivity(), "skin" + skinCode + "_setting");
        try {
            titleLabel.setTextColor(Color.rgb(skinSetting.getInt("inOutLabel_fontColor_R"), skinSetting.getInt("inOutLabel_fontColor_G"), skinSetting.getInt("inOutLabel_fontColor_B")));
        } catch (Exception e) {
        }
    }

    public void initUIText() {
        titleLabel.setText(AppSingleton.getInstance().getConstentText("favView_title"));
        // An absent file gives an empty list.
        listOfFavRev = tools.readJSONArrayFileAndReverse(getActivity(), favFileName);
        listview.setAdapter(new MyListRowAdapter(getActivity(), listOfFavRev));
    }

    public void initUIAction() {
        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The parent reloads before this fragment is removed.
                parentTC.reloadVariableGetReady(true);
                getFragmentManager().beginTransaction().remove(FavFragment.this).commitAllowingStateLoss();
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NoteFragment noteFragment = new NoteFragment();
                noteFragment.favData = (JSONObject) parent.getItemAtPosition(position);
                // Position 0 is the last entry in the file, because the list is reversed.
                noteFragment.favIndex = position;
                noteFragment.parentFavF = FavFragment.this;
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.mainFrameLayout, noteFragment).commitAllowingStateLoss();
            }
        });
    }

    /**
     * Writes the newest-first list back to the favourites file in file order.
     */
    public void saveFavJSON(JSONArray favListRev) {
        // A list shown here as [C, B, A] is stored as [A, B, C], which keeps the file's
        // oldest-first order.
        tools.writeJSONFile(getActivity(), tools.reverseJSONArray(favListRev).toString(), favFileName);
    }
}
