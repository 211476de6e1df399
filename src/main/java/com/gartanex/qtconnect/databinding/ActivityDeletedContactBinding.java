// View binding for layout activity_deleted_contact, in the form the view binding compiler generates.
package com.gartanex.qtconnect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.gartanex.qtconnect.R;

/**
 * Binds the root LinearLayout and its RecyclerView, looked up by id, into one holder.
 */
public final class ActivityDeletedContactBinding {
  private final LinearLayout rootView;

  public final RecyclerView rvDeletedContact;

  private ActivityDeletedContactBinding(LinearLayout rootView, RecyclerView rvDeletedContact) {
    this.rootView = rootView;
    this.rvDeletedContact = rvDeletedContact;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityDeletedContactBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityDeletedContactBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The layout is inflated with attachToParent false and the view is added by hand, so the same
    // root is bound in both cases. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_deleted_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityDeletedContactBinding bind(View rootView) {
    // A missing view fails at once, naming the id's resource name, rather than leaving a null
    // field.
    RecyclerView rvDeletedContact = rootView.findViewById(R.id.rvDeletedContact);
    if (rvDeletedContact == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.rvDeletedContact)));
    }
    // The layout's root must be a LinearLayout; any other root type fails this cast.
    return new ActivityDeletedContactBinding((LinearLayout) rootView, rvDeletedContact);
  }
}
