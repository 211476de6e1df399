/*
 * Builds a MessagePresenter from three injected providers on each get call. The view provider's
 * result goes into the constructor, and the repository and message service are then assigned to
 * the presenter's public fields.
 */
package app.gallery.presenter;

import com.gartanex.qtconnect.services.MessageService;

import app.data.MessageRepository;
import javax.inject.Provider;

public final class MessagePresenterProvider implements Provider {

  public final Provider<MessageListView> viewProvider;

  public final Provider<MessageRepository> databaseHelperProvider;

  public final Provider<MessageService> messageServiceProvider;

  public MessagePresenterProvider(Provider<MessageListView> viewProvider,
      Provider<MessageRepository> databaseHelperProvider, Provider<MessageService> messageServiceProvider) {
    this.viewProvider = viewProvider;
    this.databaseHelperProvider = databaseHelperProvider;
    this.messageServiceProvider = messageServiceProvider;
  }

  @Override
  public Object get() {
    MessageListView view = (MessageListView) this.viewProvider.get();
    // A new presenter is constructed on every get call, and all three providers are asked again
    // each time.
    MessagePresenter presenter = new MessagePresenter(view);
    presenter.databaseHelper = (MessageRepository) this.databaseHelperProvider.get();
    presenter.messageService = (MessageService) this.messageServiceProvider.get();
    return presenter;
  }
}
