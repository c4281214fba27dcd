package com.renvalin.fateyandroid.data.network.model;

/**
 * The answer of a login (POST auth): the same token, uid, appflag and adult as the answer of a
 * registration, so it is that class under the login's name.
 */
public class AuthenticationData extends NewMaleMemberAuthenData {

    public AuthenticationData() {
    }
}
