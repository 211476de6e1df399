/*
 * Feeds a swipeable pager one PreviewFragment per message, passing each message to its fragment as
 * the ARG_MESSAGE parcelable argument. fragmentCache maps a position to the fragment that getItem
 * made for it, and destroyItem drops the entry.
 */
package app.gallery.adapter;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.gartanex.qtconnect.model.Message;

import app.gallery.presenter.PreviewFragment;

import java.util.HashMap;
import java.util.List;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class PreviewPagerAdapter extends FragmentPagerAdapter {

    public List<Message> messages;
    /**
     * Entries are added in getItem and removed in destroyItem, both keyed by position.
     */
    public HashMap<Integer, PreviewFragment> fragmentCache = new HashMap<>();

    public PreviewPagerAdapter(FragmentManager fm, List<Message> messages) {
        super(fm);
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Each call makes a new fragment. PreviewFragment.onViewCreated reads the message back
        // from the arguments.
        Message file = messages.get(position);
        PreviewFragment fragment = new PreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(PreviewFragment.ARG_MESSAGE, file);
        fragment.setArguments(bundle);
        fragmentCache.put(position, fragment);
        return fragment;
    }


    /**
     * Because every page reports this value, notifyDataSetChanged drops all pages and getItem
     * builds them again from the current list.
     */
    public int getItemPosition(Object object) {
        // POSITION_NONE: pages are always recreated
        return -2;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragmentCache.remove(position);
    }
}
