package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * fragments and titles are parallel lists, so index i in one matches index i in the other.
 */
public class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<Fragment>();
    private final List<String> titles = new ArrayList<String>();

    public TabPagerAdapter(android.support.v4.app.FragmentManager fm) {
        super(fm);
    }

    /**
     * Pega a atual instancia do fragmento em uma dada posição
     * @param position
     */
    @Override
    public Fragment getItem(int position) {
        // A position outside 0..size-1 throws IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Adiciona o fragmento
     * @param fragment fragmento a ser populado
     * @param title título a ser mostrado na aba do tab strip
     */
    public void addFragment(Fragment fragment, String title) {
        // Both lists are appended together to keep their indexes aligned.
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
