// Stand-in for the maker's sign-in SDK (com.dh.loginsdk): the login listener.
package com.dh.loginsdk.listener;

import com.dh.loginsdk.entities.LoginReturn;

public abstract class LoginListening {

    public void OnSuccess(LoginReturn loginInfo) {
    }

    public void OnFailure(int errorNo, String strMsg) {
    }
}
