package com.fenbenex;

import com.fenbenex.ui.base.UmengCoutingBaseFragment;

/**
 * The right-hand menu of TabDiscoverActivity's SlidingMenu; it holds nothing of its own.
 */
public class MainMenuRightFragment extends UmengCoutingBaseFragment {
}
