package app.conversation.dialogs

import com.gartanex.qtconnect.model.Contact
import com.gartanex.qtconnect.model.Conversation
import com.gartanex.qtconnect.services.MessageService

class ConversationPresenter(val view:ConversationView) {

    lateinit var db: MessageService
    val conversations:ArrayList<Conversation?> = arrayListOf()


    /**
     * db must be assigned before this runs. Entries that are neither Contact nor
     * Conversation are skipped.
     */
    fun showData(data: ArrayList<out Any?>) {

        conversations.clear()
        if(data.isNotEmpty()){
            data.forEach {
                if(it is Contact){
                    val conversation = db.getOrCreateConversation(it.qtPin,0)
                    conversations.add(conversation)
                }else if(it is Conversation){
                    conversations.add(it)
                }
                // The view is refreshed after every processed item
                view.updateConversations(true,ArrayList(conversations.map { conversation -> conversation as Conversation }))
            }
        }
        else{
            // With no data, the cleared list is sent with false.
            view.updateConversations(false,ArrayList(conversations.map { it as Conversation }))
        }
    }
}
