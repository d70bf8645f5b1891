/*
 * Holds one running app's package name, label, icon and the whole-number percentage per, all fixed
 * at construction. FragmentUse sorts these objects by per.
 */
package com.selbera.baterry.free.item;

import android.graphics.drawable.Drawable;

public class ItemAppUse {
    private String pack,name;
    private int per;
    private Drawable icon;

    public ItemAppUse(String pack,String name,Drawable icon,int per){
        this.pack = pack;
        this.per = per;
        this.name = name;
        this.icon = icon;
    }

    public int getPer() {
        return per;
    }
    public String getPack() {
        return pack;
    }
    public String getName() {
        return name;
    }
    public Drawable getIcon() {
        return icon;
    }
}
