/*
 * Builds the account login page and posts its form to the account server. onCreateView inflates
 * layoutId, then calls initUISize, initUISkin, initUIText and initUIAction in that order. The
 * register page subclass swaps the layout id and overrides all four, while reusing sizeTopBar,
 * skinTopBar, emailAndPassword and postToAccountServer. Page switching and closing go through
 * pf_base, which must be set before any button is clicked. While a request is out, a
 * LoadingFragment covers the profile container; it is removed on both the success path and the
 * failure path.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Login page of the account server. A login that the server accepts fills and saves User, then
 * the user detail page opens.
 */
public class ProfileFragment_loginpage extends Fragment {
    Tools tools = new Tools();
    /**
     * Owner of the page: changeView(1) shows the register page and changeView(2) the detail page.
     */
    ProfileFragment_base pf_base;
    /**
     * One overlay instance, so the remove call targets the same fragment that was added.
     */
    LoadingFragment loadingView = new LoadingFragment();
    /**
     * Read by onCreateView, so a subclass must set it in its constructor.
     */
    int layoutId = R.layout.fragment_profile_loginpage;

    RelativeLayout topBtnRL;
    TextView titleLabel;
    ImageButton closeBtn;
    TextView emailLabel, passwordLabel;
    EditText emailET, passwordET;
    Button loginBtn, registerBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myview = inflater.inflate(layoutId, container, false);
        myview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Sizing comes first, because it looks up the views that the later steps fill in.
        initUISize(myview);
        initUISkin();
        initUIText();
        initUIAction();
        return myview;
    }

    public void initUISize(View container) {
        topBtnRL = (RelativeLayout) container.findViewById(R.id.login_topBtnRL);
        titleLabel = (TextView) container.findViewById(R.id.login_titleLabel);
        closeBtn = (ImageButton) container.findViewById(R.id.login_closeBtn);
        // The close button sits on the right; the register page puts its back button on the left.
        sizeTopBar(topBtnRL, closeBtn, RelativeLayout.ALIGN_PARENT_RIGHT);

        emailLabel = (TextView) container.findViewById(R.id.login_emailLabel);
        emailET = (EditText) container.findViewById(R.id.login_emailET);
        passwordLabel = (TextView) container.findViewById(R.id.login_passwordLabel);
        passwordET = (EditText) container.findViewById(R.id.login_passwordET);
        loginBtn = (Button) container.findViewById(R.id.login_loginBtn);
        registerBtn = (Button) container.findViewById(R.id.login_registerBtn);
    }

    /**
     * The top bar is 7% of the screen height and its button 70% of the bar.
     */
    void sizeTopBar(RelativeLayout topBar, ImageButton button, int alignRule) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int topHeight = (int) (point.y * 0.07);
        int iconSize = (int) (topHeight * 0.7);
        // The bar gets LinearLayout parameters, so its parent in the layout is expected to be a
        // LinearLayout. On a 2000-pixel-high screen the bar is 140 pixels high and the button 98
        // pixels square.
        topBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, topHeight));
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        buttonParams.addRule(alignRule);
        buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        button.setLayoutParams(buttonParams);
    }

    public void initUISkin() {
        skinTopBar(topBtnRL, closeBtn);
    }

    void skinTopBar(RelativeLayout topBar, ImageButton button) {
        AppSingleton app = AppSingleton.getInstance();
        String skinCode = "0001";
        try {
            // Falls back to skin "0001" when skinIndex has no entry.
            skinCode = app.skingArray.getJSONObject(app.skinIndex).getString("code");
        } catch (Exception e) {
        }
        Resources rs = getResources();
        String pName = getActivity().getPackageName();
        // The skin background fills the top bar itself, set as a background rather than on an
        // ImageView.
        topBar.setBackgroundResource(rs.getIdentifier("skin" + skinCode + "bg", "drawable", pName));
        button.setImageResource(rs.getIdentifier("skin" + skinCode + "_closebtn_selector", "drawable", pName));
        // Null when the skin has no setting resource; the getInt calls then throw into the empty
        // catch and the title keeps its layout colour.
        JSONObject settingJson = tools.readJSONObjectFromRaw(getActivity(), "skin" + skinCode + "_setting");
        try {
            titleLabel.setTextColor(Color.rgb(settingJson.getInt("inOutLabel_fontColor_R"), settingJson.getInt("inOutLabel_fontColor_G"), settingJson.getInt("inOutLabel_fontColor_B")));
        } catch (Exception e) {
        }
    }

    public void initUIText() {
        AppSingleton app = AppSingleton.getInstance();
        // Each label is empty when ConstantText has not loaded or lacks the key.
        titleLabel.setText(app.getConstentText("login_title"));
        emailLabel.setText(app.getConstentText("detail_email_label"));
        passwordLabel.setText(app.getConstentText("login_password_label"));
        loginBtn.setText(app.getConstentText("login_btn"));
        registerBtn.setText(app.getConstentText("login_register_btn"));
    }

    public void initUIAction() {
        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                pf_base.dismissProfileBaseFragment();
            }
        });
        registerBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                pf_base.changeView(1);
            }
        });
        loginBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Null means a field was empty and the message box is already showing.
                RequestParams params = emailAndPassword();
                if (params != null) {
                    postToAccountServer("/account/login", params, "login_fail");
                }
            }
        });
    }

    /**
     * The email and password typed in, or null, with a message, when either is empty.
     */
    RequestParams emailAndPassword() {
        // The email is trimmed, but the password is sent exactly as typed, spaces included.
        String email = emailET.getText().toString().trim();
        String password = passwordET.getText().toString();
        if (email.length() == 0 || password.length() == 0) {
            tools.simpleMessageBox(getActivity(), "", AppSingleton.getInstance().getConstentText("login_empty_field"));
            return null;
        }
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("password", password);
        return params;
    }

    /**
     * Posts to the account server. Its reply logs the user in (logintype 1) and opens the detail
     * page; a refusal or no reply shows the failTextKey text.
     */
    void postToAccountServer(String path, RequestParams params, final String failTextKey) {
        // The overlay goes up before the request, so the page can't be used while it waits.
        addLoadingView();
        new AsyncHttpClient().post(AppSingleton.getInstance().accountApiUrl + path, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                removeLoadingView();
                try {
                    // The reply body is decoded as UTF-8 and parsed as one JSON object.
                    JSONObject reply = new JSONObject(new String(responseBody, "UTF-8"));
                    User user = User.getInstance();
                    user.logintype = 1;
                    // uid, sessionToken and email are required: a missing one throws and the login
                    // counts as failed; the name fields become "" when absent.
                    user.uid = reply.getInt("uid");
                    user.sessionToken = reply.getString("sessionToken");
                    user.email = reply.getString("email");
                    user.firstName = reply.optString("firstName");
                    user.lastName = reply.optString("lastName");
                    user.nickName = reply.optString("nickName");
                    // The user is saved before the detail page is requested.
                    user.saveLoggedInUserDetail(getActivity());
                    pf_base.changeView(2);
                } catch (Exception e) {
                    // An unreadable reply ends in the same message as a refused request.
                    onFailure(statusCode, headers, responseBody, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The library calls this for non-success statuses and for connection errors alike.
                removeLoadingView();
                tools.simpleMessageBox(getActivity(), "", AppSingleton.getInstance().getConstentText(failTextKey));
            }
        });
    }

    public void addLoadingView() {
        // Added into the profile base container, on top of the page.
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.profile_fragment_base_container, loadingView).commitAllowingStateLoss();
    }

    public void removeLoadingView() {
        getActivity().getSupportFragmentManager().beginTransaction().remove(loadingView).commitAllowingStateLoss();
    }
}
