package com.home.lib.until;

import android.content.Context;
import android.content.SharedPreferences;

import com.home.lib.item.ItemAdm;

/**
 * Stand-in for the maker's own library (com.home.lib), which no registry serves: reads the ad item
 * kept in the app's preferences ("share_until", key "bn").
 */
public class ShareUntil {
    private SharedPreferences preferences;

    public ShareUntil(Context context) {
        preferences = context.getSharedPreferences("share_until", Context.MODE_PRIVATE);
    }

    /**
     * The kept item, or null when none is kept.
     */
    public ItemAdm getItem() {
        String bn = preferences.getString("bn", null);
        if (bn == null) {
            return null;
        }
        ItemAdm itemAdm = new ItemAdm();
        itemAdm.bn = bn;
        return itemAdm;
    }
}
