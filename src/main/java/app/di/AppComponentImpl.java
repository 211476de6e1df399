package app.di;

import android.content.Context;

import com.gartanex.qtconnect.QTConnectApp;
import com.gartanex.qtconnect.services.GroupService;
import com.gartanex.qtconnect.services.MessageService;
import com.gartanex.qtconnect.services.QTConnectService;

import app.base.BaseActivity;
import app.bitmask.FeatureMask;
import app.data.MessageRepository;
import app.data.PreferenceStore;
import app.di.factory.AppModule;
import app.di.factory.CacheFactory;
import app.di.factory.ChatRepositoryFactory;
import app.di.factory.ChatSessionFactory;
import app.di.factory.ChatStateFactory;
import app.di.factory.ApplicationFactory;
import app.di.factory.FeatureMaskProvider;
import app.di.factory.GroupServiceFactory;
import app.di.factory.MessageRepositoryFactory;
import app.di.factory.MessageServiceFactory;
import app.di.factory.NavigationFactory;
import app.di.factory.NotificationFactory;
import app.di.factory.PreferenceStoreFactory;
import app.di.factory.PreferenceWrapperFactory;
import app.di.factory.ProfileStoreFactory;
import app.di.factory.ServiceRegistryFactory;
import app.di.factory.SessionStateFactory;
import app.di.factory.SettingsStoreFactory;
import app.di.factory.SetupFactory;
import app.di.factory.SyncServiceFactory;
import app.di.factory.ValueProvider;
import app.group.message.GroupMessageEncoder;
import app.group.message.MessageEncryptor;
import app.group.message.PacketFactory;
import app.network.ApiClient;
import app.notify.Notifier;
import app.service.AmigoRequestHandler;
import app.service.CallManager;
import app.service.ContactBackup;
import app.service.FileSendService;
import app.service.KeyUpdater;
import app.service.PacketDispatcher;
import app.service.PreferenceWrapper;
import app.transfer.FileTransferManager;
import app.upload.transfer.MediaTransfer;
import app.upload.transfer.UploadHandlerProvider;

/**
 * Builds every provider once, in the constructor. Every factory here makes a new object on each
 * get(). All but the context factory pass through n.a.a.a before being stored.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppComponentImpl implements AppComponent {
    public p.a.a<Context> contextProvider;

    public p.a.a<MessageRepository> settingsStoreProvider;

    public p.a.a<FeatureMask> accountStoreProvider;

    public p.a.a<KeyUpdater> serviceRegistryProvider;

    public p.a.a<MessageService> messageServiceProvider;

    public p.a.a<PreferenceStore> preferenceStoreProvider;

    public p.a.a<Notifier> notificationDispatcherProvider;

    public p.a.a<PacketFactory> chatRepositoryProvider;

    public p.a.a<MediaTransfer> reminderStoreProvider;

    public p.a.a<PacketDispatcher> setupStateProvider;

    public p.a.a<ApiClient> authSessionProvider;

    public p.a.a<FileSendService> navigationStateProvider;

    public p.a.a<FileTransferManager> profileStoreProvider;

    public p.a.a<CallManager> chatStateProvider;

    public p.a.a<GroupMessageEncoder> localCacheProvider;

    public p.a.a<MessageEncryptor> messageRepositoryProvider;

    public p.a.a<ContactBackup> sessionStateProvider;

    public p.a.a<GroupService> groupServiceProvider;

    // Holds app.packet.handler.PacketDispatcher, which is a different class from the
    // app.service.PacketDispatcher held by setupStateProvider.
    public p.a.a<app.packet.handler.PacketDispatcher> chatSessionProvider;

    public p.a.a<AmigoRequestHandler> syncControllerProvider;

    public p.a.a<PreferenceWrapper> preferenceWrapperProvider;

    // Order matters here. Each factory captures the provider fields passed to it at construction,
    // so a field that is still null at that point stays null inside that factory.
    public AppComponentImpl(AppModule builder, AppComponentBuilder componentBuilder) {
        this.settingsStoreProvider = n.a.a.a(new SettingsStoreFactory(builder));
        this.accountStoreProvider = n.a.a.a(new FeatureMaskProvider(builder));
        this.chatRepositoryProvider = n.a.a.a(new ChatRepositoryFactory(builder, accountStoreProvider));
        this.messageRepositoryProvider = n.a.a.a(new MessageRepositoryFactory(builder, accountStoreProvider));
        this.serviceRegistryProvider = n.a.a.a(new ServiceRegistryFactory(builder));
        // Needs the chat repository, message repository, settings store, service registry and
        // account store providers, so all five must be set above this line.
        this.messageServiceProvider = n.a.a.a(new MessageServiceFactory(builder, chatRepositoryProvider, messageRepositoryProvider, settingsStoreProvider, serviceRegistryProvider, accountStoreProvider));
        this.preferenceStoreProvider = n.a.a.a(new PreferenceStoreFactory(builder));
        this.authSessionProvider = n.a.a.a(new ValueProvider(builder));
        this.chatStateProvider = n.a.a.a(new ChatStateFactory(builder, chatRepositoryProvider));
        // Stored without n.a.a.a. It must still come before the notification factory below, which
        // receives it.
        this.contextProvider = new ApplicationFactory(builder);
        this.notificationDispatcherProvider = n.a.a.a(new NotificationFactory(builder, contextProvider, messageServiceProvider));
        this.navigationStateProvider = n.a.a.a(new NavigationFactory(builder));
        this.setupStateProvider = n.a.a.a(new SetupFactory(builder));
        this.profileStoreProvider = n.a.a.a(new ProfileStoreFactory(builder, setupStateProvider));
        this.reminderStoreProvider = n.a.a.a(new UploadHandlerProvider(settingsStoreProvider));
        this.localCacheProvider = n.a.a.a(new CacheFactory(builder));
        // Must come after the messageService, authSession, localCache, setupState and accountStore
        // providers, all of which it captures.
        this.groupServiceProvider = n.a.a.a(new GroupServiceFactory(builder, messageServiceProvider, authSessionProvider, localCacheProvider, setupStateProvider, accountStoreProvider));
        this.sessionStateProvider = n.a.a.a(new SessionStateFactory(builder, authSessionProvider, preferenceStoreProvider));
        // Must stay after groupServiceProvider and sessionStateProvider, the last two providers it
        // receives.
        this.chatSessionProvider = n.a.a.a(new ChatSessionFactory(builder, setupStateProvider, chatRepositoryProvider, messageServiceProvider, accountStoreProvider, groupServiceProvider, sessionStateProvider));
        this.syncControllerProvider = n.a.a.a(new SyncServiceFactory(builder, messageServiceProvider, sessionStateProvider, authSessionProvider));
        this.preferenceWrapperProvider = n.a.a.a(new PreferenceWrapperFactory(builder, preferenceStoreProvider));
    }

    @Override
    public PreferenceStore preferenceStore() {
        return preferenceStoreProvider.get();
    }

    @Override
    public ContactBackup sessionState() {
        return sessionStateProvider.get();
    }

    @Override
    public CallManager chatState() {
        return chatStateProvider.get();
    }

    @Override
    public FileSendService navigationState() {
        return navigationStateProvider.get();
    }

    // Each field gets one get() call. The field names don't follow the provider names, so match
    // each field to its provider by type when editing.
    @Override
    public void injectService(QTConnectService service) {
        service.groupStore = settingsStoreProvider.get();
        service.messageService = messageServiceProvider.get();
        service.preferences = preferenceStoreProvider.get();
        service.topicResolver = chatRepositoryProvider.get();
        service.apiClient = authSessionProvider.get();
        service.storage = chatStateProvider.get();
        service.notificationHelper = notificationDispatcherProvider.get();
        service.workerThread = navigationStateProvider.get();
        service.connectivityHelper = profileStoreProvider.get();
        service.fetchState = reminderStoreProvider.get();
        service.packetRouter = chatSessionProvider.get();
        service.connectionRegistry = setupStateProvider.get();
        service.groupService = groupServiceProvider.get();
        service.eventHandler = syncControllerProvider.get();
        service.messageDispatcher = preferenceWrapperProvider.get();
    }

    @Override
    public KeyUpdater serviceRegistry() {
        return serviceRegistryProvider.get();
    }

    @Override
    public AmigoRequestHandler syncController() {
        return syncControllerProvider.get();
    }

    @Override
    public FeatureMask accountStore() {
        return accountStoreProvider.get();
    }

    @Override
    public MessageService messageService() {
        return messageServiceProvider.get();
    }

    @Override
    public GroupService groupService() {
        return groupServiceProvider.get();
    }

    // An activity receives only these three dependencies.
    @Override
    public void injectActivity(BaseActivity activity) {
        activity.messageService = messageServiceProvider.get();
        activity.callManager = chatStateProvider.get();
        activity.settings = preferenceStoreProvider.get();
    }

    @Override
    public MessageRepository settingsStore() {
        return settingsStoreProvider.get();
    }

    // Not declared in AppComponent, so callers need the AppComponentImpl type to reach it.
    public void injectApp(QTConnectApp application) {
        application.settingsStore = setupStateProvider.get();
        application.settingsKeys = preferenceStoreProvider.get();
        application.dataService = settingsStoreProvider.get();
    }
}
