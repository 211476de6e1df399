/*
 * A Preference row that shows the current account's avatar, display name and qtPin in its own
 * layout. Each constructor sets the same layout resource. On bind, onBindViewHolder looks up the
 * three views, keeps them in fields and calls refreshProfile, which fills them from
 * Account.instance. Because refreshProfile returns early until that first bind, it can be called
 * at any time, and its effect shows only once views exist.
 */
package com.gartanex.qtconnect.ui.setting

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import app.eventbus.AppConfig
import com.gartanex.qtconnect.R
import com.gartanex.qtconnect.model.Account
import com.bumptech.glide.load.engine.DiskCacheStrategy
import java.io.File
import k.a0.a0

class UserPreference : Preference {
    /**
     * These stay null until onBindViewHolder runs. refreshProfile treats a non-null numberView as
     * the sign that all three were set.
     */
    var profileNameView: TextView? = null
    var numberView: TextView? = null
    var avatarView: ImageView? = null

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        layoutResource =  R.layout.user_preference_view;
    }

    fun refreshProfile() {
        // Before the first bind there are no views to fill. The !! below rely on onBindViewHolder
        // assigning all three views together before it calls this method.
        if (numberView == null) {
            return
        }

        val filePath = context.filesDir.toString() + AppConfig.avatarPath
        val file = File(filePath)
        val imagePath = file.absolutePath

        // The avatar request uses the application context, so it is not tied to this preference's
        // host. It loads Account.instance.profilePicUrl, caches the decoded resource on disk and
        // crops it to a circle.
        a0.R5(context.applicationContext)
                .load(Account.instance.profilePicUrl)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .circleCrop()
                .into(avatarView!!)

        profileNameView!!.text = Account.instance.userDisplayName
        numberView!!.text = Account.instance.qtPin
    }

    override fun onBindViewHolder(viewHolder: PreferenceViewHolder) {
        super.onBindViewHolder(viewHolder)

        // The lookups run on every bind because the holder, and so the views, may differ from the
        // last bind. Each view is then refilled straight away.
        avatarView = viewHolder.findViewById(R.id.avatar) as ImageView
        profileNameView = viewHolder.findViewById(R.id.profile_name) as TextView
        numberView = viewHolder.findViewById(R.id.number) as TextView

        refreshProfile()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        layoutResource =  R.layout.user_preference_view;
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        layoutResource =  R.layout.user_preference_view;
    }

    constructor(context: Context) : super(context) {
        layoutResource =  R.layout.user_preference_view;
    }
}
