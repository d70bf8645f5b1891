/*
 * Holds one cached file with its icon, display name, size and a checked flag. Only the flag can
 * change after construction, through setCheck.
 */
package com.selbera.baterry.free.item;

import android.graphics.drawable.Drawable;

import java.io.File;

public class ItemFileCache {

    private  File file;
    private Drawable icon;
    private String name;
    /**
     * The size is stored as the constructor receives it. Nothing here reads it from file, so it
     * can differ from the file's current length.
     */
    private long size;
    private boolean check;

    public ItemFileCache(File file, Drawable icon, String name,long size,boolean check) {
        this.file = file;
        this.icon = icon;
        this.name = name;
        this.size = size;
        this.check = check;
    }

    public long getSize() {
        return size;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public File getFile() {
        return file;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public boolean isCheck() {
        return check;
    }
}
