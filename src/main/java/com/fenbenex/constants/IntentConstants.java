package com.fenbenex.constants;

/**
 * Senders and receivers compare this number directly, so it must stay unchanged.
 */
public class IntentConstants {
    //注册成功
    public static final int TYPE_SIGN_UP_SUCCESS = 99999;
}
