/*
 * Backs the add-contact screen: it holds the view, the contact request handler and the message
 * service, and turns request error codes into a long toast. showError is static so the add and
 * update callbacks can both report through a presenter they hold. It always ends by hiding the
 * loading state and re-enabling the buttons, so the user can try again. cancelBackupJob stops a
 * job registered with the system JobScheduler.
 */
package app.contact.add;

import android.app.job.JobScheduler;
import android.widget.Toast;

import com.gartanex.qtconnect.QTConnectApp;
import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.services.MessageService;
import com.gartanex.qtconnect.services.QTConnectService;

import app.base.ServiceListenerBinder;
import app.eventbus.AppUtils;
import app.service.AmigoRequestHandler;

public class AddContactPresenter extends ServiceListenerBinder {
    public final AddContactView view;
    public AmigoRequestHandler contactService;
    public MessageService messageService;

    public AddContactPresenter(AddContactView view) {
        this.view = view;
    }

    public static void showError(AddContactPresenter presenter , int error){
        String message = AppUtils.errorCodeToMessage(error);
        // Fall back to a local message when the error code has no server text
        if (message.equals(String.valueOf(error))) {
            // Codes 1 and 3 share one message; any code not listed, such as 2 or 7, gets the
            // generic add-contact error string.
            switch (error) {
                case 4: {
                    message = QTConnectApp.instance.getString(R.string.main_error_contact_already_exist);
                    break;
                }
                case 8: {
                    message = QTConnectApp.instance.getString(R.string.main_error_contact_not_found);
                    break;
                }
                case 6: {
                    message = QTConnectApp.instance.getString(R.string.main_error_own_qt_pin);
                    break;
                }

                case 1:
                case 3: {
                    message = QTConnectApp.instance.getString(R.string.main_error_contact_name_already_exist);
                    break;
                }

                case 9: {
                    message = QTConnectApp.instance.getString(R.string.main_error_peer_latest_key_not_available);
                    break;
                }
                default: {
                    message = QTConnectApp.instance.getString(R.string.main_error_add_contact);
                    break;
                }
            }
        }

        presenter.view.hideLoading();
        presenter.view.showTextToastOnUiThread(message,Toast.LENGTH_LONG);
        presenter.view.setButtonsEnabled(true);
    }

    public void cancelBackupJob() {
        // Cancel the scheduled contact backup job
        ((JobScheduler) QTConnectService.instance.getSystemService("jobscheduler")).cancel(444);
        // Timber fills the %s slot from args, so the log line reads "cancelled ContactBackupJobS
        // ".
        Object[] args = {"ContactBackup"};
        timber.log.Timber.d("cancelled %sJobS ", args);
    }
}
