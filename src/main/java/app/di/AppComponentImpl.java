/*
 * Wires the app's object graph. The constructor stores one provider per dependency, each factory
 * taking the providers of what it needs, and the accessors and three inject methods hand out
 * results. The wrapped providers keep their first result, so every caller and every factory that
 * depends on, for example, the FeatureMask receives the same instance. Objects come from the first
 * get() that reaches each provider, which can happen deep inside another factory's get().
 */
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
 * get(). All but the context factory pass through DoubleCheck.provider before being stored.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppComponentImpl implements AppComponent {
    // Its factory returns the module's Application field, so each get() still yields that one
    // object.
    public javax.inject.Provider<Context> contextProvider;

    // Supplies the MessageRepository shared by MessageService, the MediaTransfer provider, the
    // service's groupStore and the app's dataService.
    public javax.inject.Provider<MessageRepository> settingsStoreProvider;

    // The single FeatureMask handed to PacketFactory, MessageEncryptor, MessageService,
    // GroupService and the packet-handler dispatcher.
    public javax.inject.Provider<FeatureMask> accountStoreProvider;

    public javax.inject.Provider<KeyUpdater> serviceRegistryProvider;

    public javax.inject.Provider<MessageService> messageServiceProvider;

    public javax.inject.Provider<PreferenceStore> preferenceStoreProvider;

    public javax.inject.Provider<Notifier> notificationDispatcherProvider;

    // Supplies the PacketFactory used by MessageService, CallManager and the packet-handler
    // dispatcher.
    public javax.inject.Provider<PacketFactory> chatRepositoryProvider;

    public javax.inject.Provider<MediaTransfer> reminderStoreProvider;

    // Supplies the app.service.PacketDispatcher, a different class from the app.packet.handler one
    // held by chatSessionProvider.
    public javax.inject.Provider<PacketDispatcher> setupStateProvider;

    public javax.inject.Provider<ApiClient> authSessionProvider;

    public javax.inject.Provider<FileSendService> navigationStateProvider;

    public javax.inject.Provider<FileTransferManager> profileStoreProvider;

    public javax.inject.Provider<CallManager> chatStateProvider;

    public javax.inject.Provider<GroupMessageEncoder> localCacheProvider;

    public javax.inject.Provider<MessageEncryptor> messageRepositoryProvider;

    public javax.inject.Provider<ContactBackup> sessionStateProvider;

    public javax.inject.Provider<GroupService> groupServiceProvider;

    // The app.packet.handler dispatcher, whose factory needs six other providers, GroupService and
    // ContactBackup among them.
    public javax.inject.Provider<app.packet.handler.PacketDispatcher> chatSessionProvider;

    public javax.inject.Provider<AmigoRequestHandler> syncControllerProvider;

    public javax.inject.Provider<PreferenceWrapper> preferenceWrapperProvider;

    public AppComponentImpl(AppModule builder, AppComponentBuilder componentBuilder) {
        // Assignment order matters: a field is still null until assigned, so each provider must be
        // stored before any factory that takes it.
        this.settingsStoreProvider = dagger.internal.DoubleCheck.provider(new SettingsStoreFactory(builder));
        this.accountStoreProvider = dagger.internal.DoubleCheck.provider(new FeatureMaskProvider(builder));
        // Receives the FeatureMask provider assigned on the line above, as does the
        // MessageEncryptor factory next.
        this.chatRepositoryProvider = dagger.internal.DoubleCheck.provider(new ChatRepositoryFactory(builder, accountStoreProvider));
        this.messageRepositoryProvider = dagger.internal.DoubleCheck.provider(new MessageRepositoryFactory(builder, accountStoreProvider));
        this.serviceRegistryProvider = dagger.internal.DoubleCheck.provider(new ServiceRegistryFactory(builder));
        // Takes the four providers above plus the FeatureMask one; moving this line earlier would
        // hand the factory a null provider.
        this.messageServiceProvider = dagger.internal.DoubleCheck.provider(new MessageServiceFactory(builder, chatRepositoryProvider, messageRepositoryProvider, settingsStoreProvider, serviceRegistryProvider, accountStoreProvider));
        this.preferenceStoreProvider = dagger.internal.DoubleCheck.provider(new PreferenceStoreFactory(builder));
        // Supplies the ApiClient shared by GroupService, ContactBackup, AmigoRequestHandler and
        // the service.
        this.authSessionProvider = dagger.internal.DoubleCheck.provider(new ValueProvider(builder));
        this.chatStateProvider = dagger.internal.DoubleCheck.provider(new ChatStateFactory(builder, chatRepositoryProvider));
        // Stored without DoubleCheck.provider. It must still come before the notification factory below, which
        // receives it.
        this.contextProvider = new ApplicationFactory(builder);
        // Takes the unwrapped context provider and the MessageService provider; the built
        // dispatcher is held and injected as a Notifier.
        this.notificationDispatcherProvider = dagger.internal.DoubleCheck.provider(new NotificationFactory(builder, contextProvider, messageServiceProvider));
        this.navigationStateProvider = dagger.internal.DoubleCheck.provider(new NavigationFactory(builder));
        this.setupStateProvider = dagger.internal.DoubleCheck.provider(new SetupFactory(builder));
        this.profileStoreProvider = dagger.internal.DoubleCheck.provider(new ProfileStoreFactory(builder, setupStateProvider));
        this.reminderStoreProvider = dagger.internal.DoubleCheck.provider(new UploadHandlerProvider(settingsStoreProvider));
        this.localCacheProvider = dagger.internal.DoubleCheck.provider(new CacheFactory(builder));
        // Must follow the MessageService, ApiClient, GroupMessageEncoder, setup dispatcher and
        // FeatureMask providers it takes, and precede the chat session factory that needs it.
        this.groupServiceProvider = dagger.internal.DoubleCheck.provider(new GroupServiceFactory(builder, messageServiceProvider, authSessionProvider, localCacheProvider, setupStateProvider, accountStoreProvider));
        this.sessionStateProvider = dagger.internal.DoubleCheck.provider(new SessionStateFactory(builder, authSessionProvider, preferenceStoreProvider));
        // Needs the GroupService and ContactBackup providers assigned on the two lines above.
        this.chatSessionProvider = dagger.internal.DoubleCheck.provider(new ChatSessionFactory(builder, setupStateProvider, chatRepositoryProvider, messageServiceProvider, accountStoreProvider, groupServiceProvider, sessionStateProvider));
        this.syncControllerProvider = dagger.internal.DoubleCheck.provider(new SyncServiceFactory(builder, messageServiceProvider, sessionStateProvider, authSessionProvider));
        // Shares the PreferenceStore provider with the ContactBackup factory, so both get one
        // PreferenceStore.
        this.preferenceWrapperProvider = dagger.internal.DoubleCheck.provider(new PreferenceWrapperFactory(builder, preferenceStoreProvider));
    }

    // Each accessor returns the cached instance; the first call builds it and any dependencies not
    // yet built.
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

    @Override
    public void injectService(QTConnectService service) {
        // The first injection may build much of the graph: chatSessionProvider.get() alone pulls
        // in GroupService, ContactBackup and their dependencies. Later calls reuse those
        // instances.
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

    @Override
    public void injectActivity(BaseActivity activity) {
        // Gives the activity the same instances the service receives.
        activity.messageService = messageServiceProvider.get();
        activity.callManager = chatStateProvider.get();
        activity.settings = preferenceStoreProvider.get();
    }

    @Override
    public MessageRepository settingsStore() {
        return settingsStoreProvider.get();
    }

    // Not part of AppComponent, so a caller must hold an AppComponentImpl. It sets the app's setup
    // dispatcher, PreferenceStore and MessageRepository.
    public void injectApp(QTConnectApp application) {
        application.settingsStore = setupStateProvider.get();
        application.settingsKeys = preferenceStoreProvider.get();
        application.dataService = settingsStoreProvider.get();
    }
}
