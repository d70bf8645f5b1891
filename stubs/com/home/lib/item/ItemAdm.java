package com.home.lib.item;

/**
 * Stand-in for the maker's own library (com.home.lib), which no registry serves: the ad item it
 * keeps. bn is the banner unit id with "hu" in place of each "/".
 */
public class ItemAdm {
    public String bn;
}
