// Stand-in for the Facebook SDK's LoginResult: a completed sign-in.
package com.facebook.login;

public class LoginResult {

    LoginResult() {
    }
}
