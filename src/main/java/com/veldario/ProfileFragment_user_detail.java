/*
 * Shows the logged-in user's email, name and nickname, with a close button and a logout button,
 * styled by the currently selected skin. onCreateView inflates the layout and then runs size,
 * skin, text, action and data setup in that fixed order. Every later step uses the view fields
 * that initUISize looks up, so initUISize must run first. Both click handlers call into pf_base,
 * so it must be non-null before either button is tapped. The loading overlay is a single
 * LoadingFragment instance that is added to and removed from the parent profile container.
 */
package com.veldario;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

public class ProfileFragment_user_detail extends Fragment {
    /**
     * Shared singleton that supplies the skin list, the selected skin index and the localized
     * label texts.
     */
    AppSingleton app=AppSingleton.getInstance();
    Tools tools=new Tools();
    /**
     * No value is assigned to this field in this class, yet both click handlers dereference it.
     */
    ProfileFragment_base pf_base;
    /**
     * The same instance is reused, so removeLoadingView removes exactly what addLoadingView added.
     */
    LoadingFragment loadingView=new LoadingFragment();

    RelativeLayout topBtnRL;
    TextView titleLabel;
    ImageButton closeBtn;

    TextView emailLabel;
    public TextView emailTextView;
    TextView nameLabel;
    public TextView nameTextView;
    TextView nicknameLabel;
    public TextView nicknameTextView;

    Button generalLogoutBtn;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View myview=inflater.inflate(R.layout.fragment_profile_user_detail,container,false);
        myview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The later steps dereference the view fields set here, so this call must stay first.
        initUISize(myview);
        initUISkin();
        initUIText();
        initUIAction();
        loadUserDetailToUI();

        return myview;
    }

    public void initUISize(View container){
        Display display=getActivity().getWindowManager().getDefaultDisplay();
        Point point=new Point();
        display.getSize(point);

        int screenHeight=point.y;
        // Bar height is 7% of the screen height and the icon is 70% of that; a 1920 px screen
        // gives 134 px and then 93 px, truncated at each step.
        int top_height=(int)(screenHeight*0.07);
        int icon_size=(int)(top_height*0.7);

        topBtnRL=(RelativeLayout)container.findViewById(R.id.profile_fragment_user_detail_topBtnRL);
        // LinearLayout params are used because the parent of this bar is a LinearLayout, and
        // params must match the parent's layout class.
        LinearLayout.LayoutParams topBtnRLParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,top_height);
        topBtnRL.setLayoutParams(topBtnRLParams);

        titleLabel=(TextView)container.findViewById(R.id.profile_fragment_user_detail_titleLabel);

        closeBtn=(ImageButton)container.findViewById(R.id.profile_fragment_user_detail_closeBtn);
        RelativeLayout.LayoutParams closeBtnParams=new RelativeLayout.LayoutParams(icon_size,icon_size);
        closeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeBtn.setLayoutParams(closeBtnParams);

        nicknameTextView=(TextView)container.findViewById(R.id.profile_fragment_user_detail_nicknameTextView);
        nameTextView=(TextView)container.findViewById(R.id.profile_fragment_user_detail_nameTextView);
        emailTextView=(TextView)container.findViewById(R.id.profile_fragment_user_detail_emailTextView);

        emailLabel=(TextView)container.findViewById(R.id.profile_fragment_user_detail_emailLabel);
        nameLabel=(TextView)container.findViewById(R.id.profile_fragment_user_detail_nameLabel);
        nicknameLabel=(TextView)container.findViewById(R.id.profile_fragment_user_detail_nicknameLabel);

        generalLogoutBtn=(Button)container.findViewById(R.id.profile_fragment_user_detail_logoutBtn);
    }

    public void initUISkin(){
        // Fallback skin, kept if the skin array or index lookup throws.
        String skinCode="0001";
        try{
            skinCode=app.skingArray.getJSONObject(app.skinIndex).getString("code");
        }catch (Exception e){
            Log.d("mydebug",e.toString());
        }
        Resources rs=getResources();
        String pName=getActivity().getPackageName();

        // Drawable names are built from the skin code, for example skin0001bg; getIdentifier
        // returns 0 when no such resource exists.
        topBtnRL.setBackgroundResource(rs.getIdentifier("skin"+skinCode+"bg","drawable",pName));
        closeBtn.setImageResource(rs.getIdentifier("skin"+skinCode+"_closebtn_selector","drawable",pName));

        // Per-skin colour settings read from a raw resource named after the skin code.
        JSONObject settingJson=tools.readJSONObjectFromRaw(getActivity(),"skin"+skinCode+"_setting");

        // If any key is missing, the exception skips the rest of this block, so later views keep
        // their layout colours and the logout button gets no skin background.
        try{
            int inoutLabel_fontColor=Color.rgb(settingJson.getInt("inOutLabel_fontColor_R"),settingJson.getInt("inOutLabel_fontColor_G"),settingJson.getInt("inOutLabel_fontColor_B"));
            int mColor=Color.rgb(settingJson.getInt("pressed_R"),settingJson.getInt("pressed_G"),settingJson.getInt("pressed_B"));
            titleLabel.setTextColor(inoutLabel_fontColor);

            // Under skin 0001 the field labels and values are forced to black, while the title
            // keeps the skin's own colour.
            inoutLabel_fontColor=skinCode.equals("0001")?Color.BLACK:inoutLabel_fontColor;

            emailLabel.setTextColor(inoutLabel_fontColor);
            nameLabel.setTextColor(inoutLabel_fontColor);
            nicknameLabel.setTextColor(inoutLabel_fontColor);
            emailTextView.setTextColor(inoutLabel_fontColor);
            nameTextView.setTextColor(inoutLabel_fontColor);
            nicknameTextView.setTextColor(inoutLabel_fontColor);

            // mColor, built from the pressed_* keys, is passed as the second colour; the other
            // three states use the label colour.
            generalLogoutBtn.setTextColor(tools.createColorStateList(inoutLabel_fontColor,mColor,inoutLabel_fontColor,inoutLabel_fontColor));
            generalLogoutBtn.setBackgroundResource(rs.getIdentifier("skin"+skinCode+"_button_state_selector","drawable",pName));

        }catch (Exception e){

        }




    }

    public void initUIText(){
        // Each label is looked up by key from the singleton's text table.
        titleLabel.setText(app.getConstentText("detail_title_label"));
        emailLabel.setText(app.getConstentText("detail_email_label"));
        nameLabel.setText(app.getConstentText("detail_name_label"));
        nicknameLabel.setText(app.getConstentText("detail_nickname_label"));
        generalLogoutBtn.setText(app.getConstentText("detail_general_btn_logout"));
    }

    public void initUIAction(){
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pf_base.dismissProfileBaseFragment();
            }
        });

        generalLogoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The parent switches to view 0 first, and then the stored user details are
                // cleared.
                pf_base.changeView(0);
                // 清除本地 會員 資料
                User.getInstance().clearLoggedInUserDetail(getActivity());
            }
        });

    }


    public void addLoadingView(){
        // commitAllowingStateLoss lets this run after the activity's state has been saved; the
        // change may then be lost if that state is restored.
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.profile_fragment_base_container,loadingView).commitAllowingStateLoss();
    }

    public void removeLoadingView(){
        getActivity().getSupportFragmentManager().beginTransaction().remove(loadingView).commitAllowingStateLoss();
    }


    public void loadUserDetailToUI(){
        User user=User.getInstance();
        nicknameTextView.setText(user.nickName);

        // Shown surname first and given name second, joined by one space; a null part is rendered
        // as the text null by string concatenation.
        nameTextView.setText(user.lastName+" "+user.firstName);
        emailTextView.setText(user.email);
    }



}
