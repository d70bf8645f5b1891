/*
 * Supplies three pager pages: a new FragmentHome at position 0, a FragmentPin at 1 and a new
 * FragmentUse at every other position. The pin page is kept in a field so the two forwarding
 * methods can push battery temperature, charge, voltage and level into it. instantiateItem
 * refreshes that field from whatever fragment the pager actually uses at position 1; updates sent
 * while no pin page exists are dropped.
 */
package com.selbera.baterry.free.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.selbera.baterry.free.fragment.FragmentHome;
import com.selbera.baterry.free.fragment.FragmentPin;
import com.selbera.baterry.free.fragment.FragmentUse;

public class AdapterMain extends FragmentPagerAdapter {
    private FragmentPin fragmentPin;

    public AdapterMain(FragmentManager fm) {
        super(fm);

    }

    /**
     * FragmentPagerAdapter calls this only when the FragmentManager holds no fragment for the
     * position yet.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new FragmentHome();
                break;

            case 1:
                // The same FragmentPin instance is reused so that pinTemperatureChange and
                // setPinLevel update the page that was created.
                if (fragmentPin == null) {
                    fragmentPin = new FragmentPin();
                }

                fragment = fragmentPin;
                break;
            default:
                fragment = new FragmentUse();
                break;
        }
        return fragment;
    }

    /**
     * Delegates to the base class, which returns an existing fragment or one built by getItem,
     * then records position 1's result.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        // After a rotation the pager hands back the pin page it kept, without calling getItem.
        if (position == 1) {
            fragmentPin = (FragmentPin) item;
        }
        return item;
    }

    /**
     * Fixed at three pages, matching the three cases handled in getItem.
     */
    @Override
    public int getCount() {
        return 3;
    }

    /**
     * Forwards temperature, mah and vol to the pin page; nothing happens while fragmentPin is
     * still null.
     */
    public void pinTemperatureChange(int value, int mah, int vol) {
        if (fragmentPin != null) {
            fragmentPin.setTemperature(value, mah, vol);
        }
    }

    /**
     * Passes the level to the pin page only once one has been created or restored.
     */
    public void setPinLevel(int level) {
        if (fragmentPin != null) {
            fragmentPin.setPinLevel(level);
        }
    }
}
