/*
 * A test screen whose button sends test messages to the QT PIN typed into a text field.
 * findViewCached memoizes findViewById results in a map that is created on first use. The click
 * handler reads the PIN and wraps the activity in a ToastSendListener. It then posts
 * sendTestMessages to the message service's handler, so the send runs on that handler's thread
 * rather than inside the click callback.
 */
package com.gartanex.qtconnect.ui.test

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import app.common.ViewIds
import app.listener.TimeListener
import app.base.BaseActivity
import app.feedback.ToastSendListener
import com.gartanex.qtconnect.R

class TestActivityTwo : BaseActivity() {

    override fun onCallServiceReady() {

    }

    /**
     * This map is created lazily by findViewCached and keyed by view id.
     */
    var viewCache: HashMap<Int, View?>? = null
    fun findViewCached(id: Int): View? {
        if (viewCache == null)
            viewCache = HashMap()
        var v = viewCache!!.get(id)
        // A null result is stored, but a stored null also reads as a miss here. An id with no view
        // is therefore looked up again on every call.
        if (v == null) {
            v = findViewById(id)
            viewCache!!.put(id, v)
        }
        return v
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_two)

        val btnSendMessage = findViewCached(ViewIds.btnSendBulkMsg) as Button

        btnSendMessage.setOnClickListener (object: View.OnClickListener {

            override fun onClick(v: View?) {
                // The PIN is read at click time, not in onCreate, so whatever text is in the field
                // at the moment of the tap is sent.
                val qtpin = (findViewCached(ViewIds.editTextQTPin) as EditText).text.toString()
                // The handler is asserted non-null, so a click before the service has one throws.
                // The send is posted rather than called directly.
                val service = messageService
                val listener: TimeListener = ToastSendListener(this@TestActivityTwo)

                // send message start here
                service.handler!!.post { service.sendTestMessages(qtpin, listener) }

            }

        })

    }

    }
