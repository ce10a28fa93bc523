package com.veldario;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

/**
 * Register page: a new account on the account server, then logged in as from the login page.
 * Back returns to the login page.
 */
public class ProfileFragment_registerpage extends ProfileFragment_loginpage {
    ImageButton backBtn;
    TextView lastNameLabel, firstNameLabel, nicknameLabel;
    EditText lastNameET, firstNameET, nicknameET;
    Button submitBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myview = inflater.inflate(R.layout.fragment_profile_registerpage, container, false);
        myview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initUISize(myview);
        initUISkin();
        initUIText();
        initUIAction();
        return myview;
    }

    @Override
    public void initUISize(View container) {
        topBtnRL = (RelativeLayout) container.findViewById(R.id.register_topBtnRL);
        titleLabel = (TextView) container.findViewById(R.id.register_titleLabel);
        backBtn = (ImageButton) container.findViewById(R.id.register_backBtn);
        sizeTopBar(topBtnRL, backBtn, RelativeLayout.ALIGN_PARENT_LEFT);

        emailLabel = (TextView) container.findViewById(R.id.register_emailLabel);
        emailET = (EditText) container.findViewById(R.id.register_emailET);
        passwordLabel = (TextView) container.findViewById(R.id.register_passwordLabel);
        passwordET = (EditText) container.findViewById(R.id.register_passwordET);
        lastNameLabel = (TextView) container.findViewById(R.id.register_lastNameLabel);
        lastNameET = (EditText) container.findViewById(R.id.register_lastNameET);
        firstNameLabel = (TextView) container.findViewById(R.id.register_firstNameLabel);
        firstNameET = (EditText) container.findViewById(R.id.register_firstNameET);
        nicknameLabel = (TextView) container.findViewById(R.id.register_nicknameLabel);
        nicknameET = (EditText) container.findViewById(R.id.register_nicknameET);
        submitBtn = (Button) container.findViewById(R.id.register_submitBtn);
    }

    @Override
    public void initUISkin() {
        skinTopBar(topBtnRL, backBtn);
    }

    @Override
    public void initUIText() {
        AppSingleton app = AppSingleton.getInstance();
        titleLabel.setText(app.getConstentText("register_title"));
        emailLabel.setText(app.getConstentText("detail_email_label"));
        passwordLabel.setText(app.getConstentText("login_password_label"));
        lastNameLabel.setText(app.getConstentText("register_lastName_label"));
        firstNameLabel.setText(app.getConstentText("register_firstName_label"));
        nicknameLabel.setText(app.getConstentText("detail_nickname_label"));
        submitBtn.setText(app.getConstentText("register_btn"));
    }

    @Override
    public void initUIAction() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                pf_base.changeView(0);
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String email = emailET.getText().toString().trim();
                String password = passwordET.getText().toString();
                if (email.length() == 0 || password.length() == 0) {
                    tools.simpleMessageBox(getActivity(), "", AppSingleton.getInstance().getConstentText("login_empty_field"));
                    return;
                }
                RequestParams params = new RequestParams();
                params.put("email", email);
                params.put("password", password);
                params.put("lastName", lastNameET.getText().toString().trim());
                params.put("firstName", firstNameET.getText().toString().trim());
                params.put("nickName", nicknameET.getText().toString().trim());
                postToAccountServer("/account/register", params, "register_fail");
            }
        });
    }
}
