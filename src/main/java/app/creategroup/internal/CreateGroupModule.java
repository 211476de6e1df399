/*
 * Holds the create-group view given at construction so that CreateGroupViewProvider can return it
 * for injection.
 */
package app.creategroup.internal;

import android.content.Context;

public class CreateGroupModule {
    public final CreateGroupView view;

    public CreateGroupModule(CreateGroupView createGroupView, Context context) {
        this.view = createGroupView;
    }
}
