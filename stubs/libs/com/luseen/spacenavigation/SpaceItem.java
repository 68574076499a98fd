package com.luseen.spacenavigation;

// Stand-in for the SpaceNavigationView library's item (not the real one): a name and an icon resource.
public class SpaceItem {

    final String name;
    final int icon;

    public SpaceItem(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }
}
