/*
 * Supplies pager pages as SlideFragment instances that learn their index from the POSITION
 * argument. Each page built by getItem is recorded in pages under its position and as lastPage,
 * and destroyItem removes it, so pages holds the fragments created and not yet destroyed.
 */
package com.quarotra.orthodox.liturgy.adapter;

import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quarotra.orthodox.liturgy.Const;
import com.quarotra.orthodox.liturgy.activity.MainActivity;
import com.quarotra.orthodox.liturgy.fragment.SlideFragment;

import java.util.HashMap;

public class SlidePagerAdapter extends FragmentStatePagerAdapter {
	public final static int NUM_PAGES = 5;
	public final static String POSITION = "curent_position";
	public static int BEGIN = 100;
	
	/**
	 * Created lazily by getItem or getFragment; getFragment returns null for a position whose page
	 * was never created or has been destroyed.
	 */
	public HashMap<Integer, SlideFragment> pages;
	private MainActivity activity;
	/**
	 * The page most recently built by getItem, which may be an off-screen neighbour rather than
	 * the one displayed.
	 */
	private SlideFragment lastPage;

	public SlidePagerAdapter(FragmentManager fm, MainActivity a) {
		super(fm);
		activity = a;
	}

	@Override
	public Fragment getItem(int position) {
		Log.d("Page", "create " + position);

		Bundle args = new Bundle();
		args.putInt(POSITION, position);

		SlideFragment fragment = new SlideFragment();
		fragment.setArguments(args);
		
		if (pages == null){
			pages = new HashMap<Integer, SlideFragment>();
		}
		pages.put(position, fragment);
		lastPage = fragment;
		return fragment;
	}
	
	public SlideFragment getFragment(int key){
		if (pages == null){
			pages = new HashMap<Integer, SlideFragment>();
		}
		return pages.get(key);
	}
	
	public SlideFragment getLastPage() {
		return lastPage;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Log.d("Page", "destroy " + position);
		super.destroyItem(container, position, object);
		if (pages != null){
			pages.remove(position);
		}
	}

	@Override
	public int getCount() {
		// The largest int lets paging go on in both directions from BEGIN.
		return Const.PAGES;
	}
}
