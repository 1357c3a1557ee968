package com.pax.neptunelite.api;

import android.content.Context;

import com.pax.dal.IDAL;

/**
 * Stand-in for the Pax terminal SDK (NeptuneLite): hands out the one device layer.
 */
public class NeptuneLiteUser {
    private static final NeptuneLiteUser instance = new NeptuneLiteUser();
    private final IDAL dal = new IDAL();

    public static NeptuneLiteUser getInstance() {
        return instance;
    }

    public IDAL getDal(Context context) {
        return dal;
    }
}
