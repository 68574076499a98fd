package com.luseen.spacenavigation;

// Stand-in for the SpaceNavigationView library's listener (not the real one).
public interface SpaceOnClickListener {
    void onCentreButtonClick();

    void onItemClick(int itemIndex, String itemName);

    void onItemReselected(int itemIndex, String itemName);
}
