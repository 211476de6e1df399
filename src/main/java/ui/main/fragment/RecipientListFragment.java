/*
 * Shows one RecyclerView list, with a progress bar until an adapter arrives. showAdapter may run
 * before or after onCreateView. Before, it only stores the adapter, and onCreateView attaches it.
 * After, it sets the adapter directly, adding the sticky-header decoration for
 * StickyRecyclerHeadersAdapter adapters and otherwise removing the decoration at index 1. The
 * divider from onCreateView is the first decoration, so index 1 is the next one added.
 */
package ui.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.ui.main.RecyclerFixed;

import app.conversation.list.CallLogAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import app.ui.widget.DividerItemDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

public class RecipientListFragment extends Fragment {

    public RecyclerView.Adapter adapter;
    public RecyclerFixed recyclerView;
    public ProgressBar progressBar;

    public StickyRecyclerHeadersDecoration itemDecoration;


    /**
     * The position goes into a bundle under the key "position", and that bundle is passed to setArguments.
     */
    public static RecipientListFragment newInstance(int position) {
        RecipientListFragment fragment = new RecipientListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void showAdapter(final RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        // A null adapter falls to the branch below, where it is not a CallLogAdapter, so the
        // progress bar becomes visible.
        if (recyclerView != null && adapter != null) {
            progressBar.setVisibility(View.GONE);
            if (adapter instanceof StickyRecyclerHeadersAdapter) {
                // Removing before adding keeps a single copy of the decoration when showAdapter
                // runs more than once.
                recyclerView.removeItemDecoration(itemDecoration);
                recyclerView.addItemDecoration(itemDecoration);
            } else {
                // Runs only with two or more decorations, so the divider at index 0 is never
                // removed here.
                if (recyclerView.getItemDecorationCount() > 1) {
                    // Remove the decoration at index 1, checking the index as the list does
                    int itemDecorationCount = recyclerView.getItemDecorationCount();
                    if (1 >= itemDecorationCount) {
                        throw new IndexOutOfBoundsException("1 is an invalid index for size " + itemDecorationCount);
                    }
                    int decorationCount = recyclerView.getItemDecorationCount();
                    if (1 >= decorationCount) {
                        throw new IndexOutOfBoundsException("1 is an invalid index for size " + decorationCount);
                    }
                    recyclerView.removeItemDecoration(recyclerView.getItemDecorationAt(1));
                }
            }
            recyclerView.setAdapter(adapter);
        } else if (progressBar != null) {
            // A CallLogAdapter hides the bar even though it is not yet attached; before
            // onCreateView, progressBar is null and nothing changes.
            if (adapter instanceof CallLogAdapter) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);
        progressBar = view.findViewById(R.id.progressbar);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        // Attaches an adapter stored by an earlier showAdapter call made before the view existed.
        if (adapter != null) {
            progressBar.setVisibility(View.GONE);
            recyclerView.setAdapter(adapter);
        }
        // Added after any early adapter, and always as the first decoration, which the index-1
        // removal in showAdapter depends on.
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        recyclerView.requestDisallowInterceptTouchEvent(false);

        return view;
    }
}
