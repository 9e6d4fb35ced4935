/*
 * Declares an activity with no members of its own beyond its base class.
 */
package com.fenbenex;

import com.fenbenex.ui.base.UmengCoutingBaseActivity;

public class TabFriendsActivity extends UmengCoutingBaseActivity {

}
