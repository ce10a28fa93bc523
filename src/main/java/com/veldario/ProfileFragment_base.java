/*
 * Hosts the profile screens in a child container and switches among the login page (0), register
 * page (1) and user detail (2) through changeView. Each page gets pf_base pointing back here so it
 * can switch pages or close the host. Going to 0 first clears the stored logged-in user detail.
 * Other values do nothing. dismissProfileBaseFragment needs parentTC to be set by the creator.
 */
package com.veldario;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class ProfileFragment_base extends Fragment {
    TranslateChinese parentTC;
    public ProfileFragment_loginpage pf_loginpage;
    public ProfileFragment_registerpage pf_registerpage;

    Context myContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Application context, later used by case 0 to clear the stored user detail.
        myContext = getActivity().getApplicationContext();

        View v = inflater.inflate(R.layout.fragment_profile_base, container, false);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        User user = User.getInstance();

        // logintype 1 opens the user detail; any other value goes to the login page, which clears
        // the stored user.
        if (user.logintype == 1) {
            changeView(2);
        } else {
            changeView(0);
        }

        return v;
    }

    public void changeView(int gotoPage) {
        ProfileFragment_user_detail userPF;
        // Child fragment manager, so pages live inside this fragment's container and go away with
        // it.
        FragmentManager fragmentManger = this.getChildFragmentManager();
        switch (gotoPage) {
            case 0:
                pf_loginpage = new ProfileFragment_loginpage();
                pf_loginpage.pf_base = this;

                User user = User.getInstance();
                user.clearLoggedInUserDetail( myContext );

                fragmentManger.beginTransaction().replace(R.id.profile_fragment_base_container, pf_loginpage).commitAllowingStateLoss();
                break;
            case 1:
                pf_registerpage = new ProfileFragment_registerpage();
                pf_registerpage.pf_base = this;

                fragmentManger.beginTransaction().replace(R.id.profile_fragment_base_container, pf_registerpage).commitAllowingStateLoss();
                break;
            case 2:
                userPF = new ProfileFragment_user_detail();
                userPF.pf_base = this;

                fragmentManger.beginTransaction().replace(R.id.profile_fragment_base_container, userPF).commitAllowingStateLoss();
                break;
        }
    }

    public void dismissProfileBaseFragment() {
        // Tells parentTC to reload before this fragment removes itself.
        parentTC.reloadVariableGetReady(true);
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
