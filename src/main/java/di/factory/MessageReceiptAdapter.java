/*
 * Binds ParticipantSummary rows into a RecyclerView that shows each recipient's name, avatar,
 * delivery time and read time. onCreateViewHolder inflates row_message_info_read_receipt into a
 * ReceiptViewHolder, which looks up its four views once. onBindViewHolder then reads mRecipients
 * by position and fills those views, loading the avatar through Glide with a letter icon as its
 * placeholder and error image. The presenter argument is null-checked but not stored.
 */
package di.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartanex.qtconnect.R;

import app.data.ParticipantSummary;
import app.eventbus.TimeUtilsKt;
import app.ui.widget.FileIconUtils;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;


import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

public final class MessageReceiptAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context mContext;

    /**
     * Source for both getItemCount and onBindViewHolder; it starts empty, so no rows show until it
     * is filled.
     */
    public ArrayList<ParticipantSummary> mRecipients;
    public ArrayList<ParticipantSummary> mDisplayedRecipients;


    public MessageReceiptAdapter(MessageInfoPresenter messageInfoPresenter, Context context) {
        Intrinsics.checkNotNullParameter(messageInfoPresenter, "messageInfoPresenter");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(context, "mContext");
        mRecipients = new ArrayList();
        mDisplayedRecipients = new ArrayList();
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return this.mRecipients.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String str;
        String timeDelivery;
        ReceiptViewHolder mHolder = (ReceiptViewHolder) holder;
        Intrinsics.checkNotNullParameter(mHolder, "holder");
        Object obj = this.mRecipients.get(position);
        Intrinsics.checkNotNullExpressionValue(obj, "mRecipients[position]");
        ParticipantSummary recipient = (ParticipantSummary) obj;


        // Uses qtPin when the name is null or empty; e.g. name "" with qtPin "1234" shows "1234".
        String str2 = ((recipient.name == null) || recipient.name.length() == 0 ? 1 : 0) != 0 ? recipient.qtPin : recipient.name;
        TextView textView = mHolder.contactName;
        if (textView != null) {
            textView.setText(str2);
        }
        ImageView avatar = mHolder.avatar;
        String imageUrl = recipient.profileImageUrl;

        // No avatar is loaded when both the name and qtPin are null. The letter icon uses "#" when
        // str2 is empty or StringsKt.c matches it against "+"; otherwise it uses the first character,
        // e.g. "Alice" gives "A".
        if (str2 != null) {
            if (str2.contains("+") || (str2.length() == 0 ? 1 : 0) != 0) {
                str = "#";
            } else {
                str = str2.substring(0, 1);
                Intrinsics.checkNotNullExpressionValue(str, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
            }
            // The same letter icon serves as both placeholder and error image, and RESOURCE
            // caching stores the decoded, circle-cropped result on disk.
            RequestBuilder a2 = com.bumptech.glide.Glide.with(this.mContext).asDrawable().load(imageUrl).diskCacheStrategy(DiskCacheStrategy.RESOURCE).circleCrop().placeholder(FileIconUtils.getLetterIcon(str)).error(FileIconUtils.getLetterIcon(str));
            // Throws if the row layout has no imgUser view, unlike the text views, which are
            // skipped when null.
            Intrinsics.checkNotNull(avatar);
            a2.into(avatar);
        }

        // A null or zero delivery timestamp shows the message_seen_time string instead of a
        // formatted date; the read time below follows the same rule.
        if (recipient.timeDelivery == null || recipient.timeDelivery == 0) {
            timeDelivery = this.mContext.getString(R.string.message_seen_time);

        } else {
            timeDelivery = TimeUtilsKt.formatDateTimeFull(this.mContext, recipient.timeDelivery.longValue());
        }

        TextView tvDelivertime = mHolder.deliverTime;
        if (tvDelivertime != null) {
            tvDelivertime.setText(timeDelivery);
        }

        // The timeDelivery variable is reused here to hold the read-time text.
        if (recipient.timeRead == null || recipient.timeRead == 0) {
            timeDelivery = this.mContext.getString(R.string.message_seen_time);

        } else {
            timeDelivery = TimeUtilsKt.formatDateTimeFull(this.mContext, recipient.timeRead.longValue());
        }

        TextView tvReadTime = mHolder.readTime;
        if (tvReadTime != null) {
            tvReadTime.setText(timeDelivery);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView attaches the row itself.
        View inflate = LayoutInflater.from(this.mContext).inflate(R.layout.row_message_info_read_receipt, parent, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "LayoutInflater.from(mCon\u2026d_receipt, parent, false)");
        return new ReceiptViewHolder(inflate);
    }

    /**
     * An inner class, so each holder keeps a reference to its adapter.
     */
    public final class ReceiptViewHolder extends RecyclerView.ViewHolder {
        public final TextView contactName;
        public final ImageView avatar;
        public final TextView deliverTime;
        public final TextView readTime;

        public ReceiptViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            // findViewById returns null for an id missing from the layout, and onBindViewHolder
            // skips setting text on null text views.
            contactName = (TextView) itemView.findViewById(R.id.tvContactName);
            avatar = (ImageView) itemView.findViewById(R.id.imgUser);
            deliverTime = (TextView) itemView.findViewById(R.id.tvDeliverTime);
            readTime = (TextView) itemView.findViewById(R.id.tvReadTime);
        }
    }


}
