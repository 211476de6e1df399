/*
 * Pages through the media items in data, creating one PreviewFragment per position with its item
 * passed as the "ITEM" parcelable argument. The fragments map tracks the fragments built for
 * positions that are still live.
 */
package app.ui.preview;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public final class PreviewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Must be set before the pager first asks for the count, since getCount and getItem read it
     * directly.
     */
    public ArrayList<h.a.p.a> data;

    /**
     * Keyed by position: an entry is added when m() builds a fragment and dropped in a() after
     * super.destroyItem.
     */
    public HashMap<Integer, PreviewFragment> fragments=new HashMap<Integer,PreviewFragment>();

    public PreviewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        h.a.p.a fragItem = data.get(position);

        PreviewFragment fragment = new PreviewFragment();
        Bundle args = new Bundle();
        args.putParcelable("ITEM", fragItem);
        fragment.setArguments(args);
        // FragmentPagerAdapter calls getItem only when no fragment already exists for the
        // position, so a fragment restored by the FragmentManager never enters this map.
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position,
                            Object object) {
        super.destroyItem(container, position, object);
        fragments.remove(position);

    }

    @Override
    public int getCount() {
        return data.size();
    }

}
