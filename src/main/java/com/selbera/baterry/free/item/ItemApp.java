/*
 * Holds one app's package name, label, icon and a checked flag. Only the flag can change after
 * construction, through setCheck.
 */
package com.selbera.baterry.free.item;

import android.graphics.drawable.Drawable;

public class ItemApp {

    private String pack,name;
    private boolean check;
    private Drawable icon;

    public String getPack() {
        return pack;
    }

    public String getName() {
        return name;
    }

    public boolean isCheck() {
        return check;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public ItemApp(String pack, String name, boolean check,Drawable icon) {
        this.pack = pack;
        this.name = name;
        this.check = check;
        this.icon = icon;
    }
}
