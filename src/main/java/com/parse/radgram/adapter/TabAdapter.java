/*
 * Supplies the pager's pages and titles and records each fragment the pager actually attaches, so
 * callers can reach the live instance rather than a fresh one from getItem. instantiateItem stores
 * the fragment under its position and destroyItem drops it, so getFragment returns null for a page
 * whose fragment the pager has destroyed.
 */
package com.parse.radgram.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.parse.radgram.R;
import com.parse.radgram.fragments.ContatosFragment;
import com.parse.radgram.fragments.FeedAmigosFragment;
import com.parse.radgram.fragments.HomeFragment;

/**
 * The main screen's three pages: 0 friends' feed, 1 contacts, 2 own profile. MainActivity casts
 * getFragment(0) and getFragment(2), so the order must stay.
 */
public class TabAdapter extends FragmentStatePagerAdapter {

    private Context context;
    /**
     * Title string resource ids by page position; the array length is the page count, and
     * getPageTitle indexes it unchecked, so positions must stay within 0..2.
     */
    private int[] titulos = {R.string.aba_feed, R.string.aba_contatos, R.string.aba_perfil};
    // The fragments the pager shows now, by position.
    private SparseArray<Fragment> fragmentos = new SparseArray<>();

    public TabAdapter(FragmentManager fm, Context c) {
        super(fm);
        this.context = c;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: return new FeedAmigosFragment();
            case 1: return new ContatosFragment();
            // Catches position 2 and anything beyond it.
            default: return new HomeFragment();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentStatePagerAdapter may hand back a fragment restored from saved state instead of
        // a new one from getItem, so the map records what it returns.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragmentos.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // After this, getFragment gives null for the position until the pager instantiates it
        // again.
        fragmentos.remove(position);
        super.destroyItem(container, position, object);
    }

    /* Devolve o fragmento que está na tela nessa posição */
    public Fragment getFragment(int position) {
        return fragmentos.get(position);
    }

    @Override
    public int getCount() {
        // Adding a page needs both a title here and a case in getItem.
        return titulos.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(titulos[position]);
    }
}
