package com.fenbenex.constants;

/**
 * The "type" extra of a finished sign-up: the sign-up screen's broadcast carries it, and the home
 * shows the friend invitation when its start intent carries it.
 */
public class IntentConstants {
    //注册成功
    public static final int TYPE_SIGN_UP_SUCCESS = 99999;
}
