/*
 * Stand-in for JPush's internal LocationHandler (the push service is not rebuilt): the Handler
 * type of WifiLocator's field. The stand-in never creates one.
 */
package cn.jpush.android.location;

import android.os.Handler;

class LocationHandler extends Handler {
}
