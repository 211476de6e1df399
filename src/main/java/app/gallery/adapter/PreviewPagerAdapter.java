package app.gallery.adapter;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.gartanex.qtconnect.model.Message;

import app.gallery.presenter.PreviewFragment;

import java.util.HashMap;
import java.util.List;

import k.n.d.b0;
import k.n.d.j0;

/**
 * One PreviewFragment per message, each given its message under ARG_MESSAGE.
 */
public class PreviewPagerAdapter extends j0 {

    public List<Message> messages;
    public HashMap<Integer, PreviewFragment> fragmentCache = new HashMap<>();

    public PreviewPagerAdapter(b0 fm, List<Message> messages) {
        super(fm);
        this.messages = messages;
    }

    @Override
    public int c() {
        return messages.size();
    }

    @Override
    public Fragment getItem(int position) {
        Message file = messages.get(position);
        PreviewFragment fragment = new PreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(PreviewFragment.ARG_MESSAGE, file);
        fragment.P0(bundle);
        // Keyed by position. The entry for that position is removed again in a(...), after the
        // superclass call.
        fragmentCache.put(position, fragment);
        return fragment;
    }


    public int getItemPosition(Object object) {
        // POSITION_NONE: pages are always recreated
        return -2;
    }

    @Override
    public void k(ViewGroup container, int position, Object object) {
        super.k(container, position, object);
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        super.a(container, position, object);
        fragmentCache.remove(position);
    }
}
