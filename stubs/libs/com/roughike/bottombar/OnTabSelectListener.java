package com.roughike.bottombar;

// Stand-in for the BottomBar library's listener (not the real one): told the id of the selected tab.
public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
