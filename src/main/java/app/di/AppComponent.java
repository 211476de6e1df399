/*
 * Lists what the component hands out. Accessors return shared objects, and the two inject methods
 * fill the fields of a service or an activity; AppComponentImpl implements it.
 */
package app.di;

import com.gartanex.qtconnect.services.GroupService;
import com.gartanex.qtconnect.services.MessageService;
import com.gartanex.qtconnect.services.QTConnectService;

import app.base.BaseActivity;
import app.bitmask.FeatureMask;
import app.data.MessageRepository;
import app.data.PreferenceStore;
import app.service.AmigoRequestHandler;
import app.service.CallManager;
import app.service.ContactBackup;
import app.service.FileSendService;
import app.service.KeyUpdater;

/**
 * Service dependencies.
 */
public interface AppComponent {

    MessageRepository settingsStore();

    KeyUpdater serviceRegistry();

    AmigoRequestHandler syncController();

    FeatureMask accountStore();

    MessageService messageService();

    /**
     * In AppComponentImpl this sets fifteen fields of the service, all from cached providers.
     */
    void injectService(QTConnectService service);

    GroupService groupService();

    /**
     * In AppComponentImpl the activity gets the same message service, call manager and preference
     * store as the service.
     */
    void injectActivity(BaseActivity activity);

    CallManager chatState();

    PreferenceStore preferenceStore();

    ContactBackup sessionState();

    FileSendService navigationState();
}
