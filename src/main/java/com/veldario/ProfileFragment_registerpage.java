/*
 * Reuses the login page's flow with a longer form. The constructor swaps in the register layout,
 * and the overridden init steps bind and label the extra name fields. The submit button sends the
 * email, the password and the three name fields to the register path through the inherited
 * postToAccountServer.
 */
package com.veldario;

import android.view.View;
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
    /**
     * Takes the place of closeBtn, which this page never binds or uses.
     */
    ImageButton backBtn;
    TextView lastNameLabel, firstNameLabel, nicknameLabel;
    EditText lastNameET, firstNameET, nicknameET;
    Button submitBtn;

    public ProfileFragment_registerpage() {
        // Set before onCreateView runs, so the inherited onCreateView inflates the register
        // layout.
        layoutId = R.layout.fragment_profile_registerpage;
    }

    @Override
    public void initUISize(View container) {
        topBtnRL = (RelativeLayout) container.findViewById(R.id.register_topBtnRL);
        titleLabel = (TextView) container.findViewById(R.id.register_titleLabel);
        backBtn = (ImageButton) container.findViewById(R.id.register_backBtn);
        // Aligned left, unlike the login page's close button.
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
        // skinTopBar gives the back button the skin's close-button drawable.
        skinTopBar(topBtnRL, backBtn);
    }

    @Override
    public void initUIText() {
        AppSingleton app = AppSingleton.getInstance();
        // The email, password and nickname labels share text keys with the login and detail pages.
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
                // Index 0 returns to the login page.
                pf_base.changeView(0);
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                RequestParams params = emailAndPassword();
                // Stops when email or password is empty; the name fields are not checked, so they
                // may be sent empty.
                if (params == null) return;
                params.put("lastName", lastNameET.getText().toString().trim());
                params.put("firstName", firstNameET.getText().toString().trim());
                params.put("nickName", nicknameET.getText().toString().trim());
                // A successful reply logs the user in exactly as a login does; a failure shows the
                // register_fail text.
                postToAccountServer("/account/register", params, "register_fail");
            }
        });
    }
}
