/*
 * Binds a list of chat messages to rows that each contain both a right-side bubble for the local
 * user and a left-side bubble for others. A row shows only one side, chosen by comparing the
 * message's sender id with the user id stored in SharedPrefs. Text-like types show the message
 * text, and every other type loads the message string as a picture with Glide. A time label is
 * formatted from an epoch-millisecond string. Three invite strips appear for specific message
 * types and open Google Play pages. A bottom strip appears only on the final row, reached through
 * the shared view field.
 */
package com.telrorix.apps.digital.gps.speedometer.offline.chatwork;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.telrorix.apps.digital.gps.speedometer.odometer.R;
import com.telrorix.apps.digital.gps.speedometer.offline.SharedPrefs.SharedPrefs;
import com.telrorix.apps.digital.gps.speedometer.offline.Utilities.Const;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class CustomMessageAdapter extends RecyclerView.Adapter <CustomMessageAdapter.MyViewHolder>{

    /**
     * Used for Glide loads and for starting Play intents in lunchApp and moreApps.
     */
    private Context mContext;
    /**
     * The user id is read from prefs on each bind, so a changed id affects rows as they are next
     * bound.
     */
    SharedPrefs prefs;
    /**
     * The caller's list itself is kept, not a copy; later changes to it show up once the adapter
     * is notified.
     */
    private List<ModelMsg> messagesList;
    /**
     * Holds the most recently inflated or bound row; hideBottom and setLastMessage act on whatever
     * row it points to.
     */
    View view;
    private ChatActivity activity;

    public CustomMessageAdapter(Context mContext, List<ModelMsg> messagesList, ChatActivity activity) {
        this.mContext = mContext;
        this.messagesList = messagesList;
        this.activity = activity;
        prefs=new SharedPrefs(mContext);
    }



    /**
     * Every row holds both bubbles and all three invite strips; the bind methods set which ones
     * are visible.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout messageLayoutRight,messageLayoutLeft;
        TextView messageTextRight,messageLoadingRight,messageTimeRight,messageLoadingLeft;
        TextView messageTextLeft,messageTimeLeft;
        ImageView messageTextPictureRight,messageTextPictureLeft;

        RelativeLayout inviteRattingLayout,inviteDocumentReaderLayout,inviteMoreAppsLayout;


        public MyViewHolder(View itemView) {
            super(itemView);
            messageLayoutRight=itemView.findViewById(R.id.message_relative_right);
            messageTextRight=itemView.findViewById(R.id.message_text_right);
            messageTimeRight=itemView.findViewById(R.id.message_time_right);
            messageTextPictureRight=itemView.findViewById(R.id.message_imagetext_right);
            messageLoadingRight=itemView.findViewById(R.id.message_loading_right);


            messageLayoutLeft=itemView.findViewById(R.id.message_relative_left);
            messageTextLeft=itemView.findViewById(R.id.message_text_left);
            messageTimeLeft=itemView.findViewById(R.id.message_time_left);
            messageTextPictureLeft=itemView.findViewById(R.id.message_imagetext_left);
            messageLoadingLeft= itemView.findViewById(R.id.message_loading_left);


            // The field inviteDocumentReaderLayout is bound to the inviteSpeedometerLayout id; the
            // bind code and click handlers use the field names as they stand.
            inviteRattingLayout= itemView.findViewById(R.id.inviteRattingLayout);
            inviteDocumentReaderLayout= itemView.findViewById(R.id.inviteSpeedometerLayout);
            inviteMoreAppsLayout= itemView.findViewById(R.id.inviteMoreAppsLayout);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // All rows use one layout, and viewType is ignored.
        view= LayoutInflater.from(parent.getContext()).inflate(R.layout.message,parent,false);
        return  new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        String userId = prefs.getUserId();
        // The bottom strip below belongs to this row, not to the last row inflated.
        view = holder.itemView;

        ModelMsg modelMsg= messagesList.get(position);

        // With 5 messages, only position 4 gets the bottom strip; positions 0 to 3 hide it, which
        // also clears it from a recycled row that once was last.
        boolean lastChild = messagesList.size() - 1 == position;
        if (lastChild) {
            setLastMessage(userId,modelMsg.getReceiverId(),modelMsg.getSenderId());
        } else {
            hideBottom();
        }


        // Listeners are set again on every bind, replacing those from the holder's earlier
        // position.
        holder.inviteRattingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lunchApp("com.telrorix.apps.digital.gps.speedometer.odometer");
            }
        });

        holder.inviteDocumentReaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lunchApp("com.telrorix.apps.document.viewer.reader.scaner.pdfreader");
            }
        });

        holder.inviteMoreAppsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreApps();
            }
        });

        // Messages the local user sent go on the right; anything else goes on the left.
        if(modelMsg.getSenderId().equals(userId)){

            setRightMessage(holder,modelMsg.getSenderId(),modelMsg.getMsg(),modelMsg.getCreatedAt(),modelMsg.getMsgType());
        }else{
            setLeftMessage(holder,modelMsg.getReceiverId(),modelMsg.getMsg(),modelMsg.getCreatedAt(),modelMsg.getMsgType());

        }

    }

    @Override
    public int getItemCount() {
        return messagesList.size();
    }


    /**
     * Each call resets all visibility flags, because a recycled holder may still show the other
     * side, an image or an invite strip.
     */
    public void setRightMessage(MyViewHolder holder, String senderId, String msg, String createdAt,String msgType) {
        holder.messageLayoutLeft.setVisibility(View.GONE);
        holder.messageLayoutRight.setVisibility(View.VISIBLE);
        holder.inviteRattingLayout.setVisibility(View.GONE);
        holder.inviteDocumentReaderLayout.setVisibility(View.GONE);
        holder.inviteMoreAppsLayout.setVisibility(View.GONE);

        if(msgType.equals(Const.TYPE_TXT) || msgType.equals(Const.TYPE_REQUEST_DOCUMENT_READER_APP) || msgType.equals(Const.TYPE_REQUEST_SPEEDOMETER_APP) || msgType.equals(Const.TYPE_INVITE_STORE)){
            holder.messageTextPictureRight.setVisibility(View.GONE);
            holder.messageLoadingRight.setVisibility(View.GONE);
            holder.messageTextRight.setVisibility(View.VISIBLE);
            holder.messageTextRight.setText(msg);

            // The type-to-strip mapping is: document-reader type shows inviteRattingLayout,
            // speedometer type shows inviteDocumentReaderLayout, store-invite type shows
            // inviteMoreAppsLayout.
            if(msgType.equals(Const.TYPE_REQUEST_DOCUMENT_READER_APP)){
                holder.inviteRattingLayout.setVisibility(View.VISIBLE);
            }else if(msgType.equals(Const.TYPE_REQUEST_SPEEDOMETER_APP)){
                holder.inviteDocumentReaderLayout.setVisibility(View.VISIBLE);
            }else if(msgType.equals(Const.TYPE_INVITE_STORE)){
                holder.inviteMoreAppsLayout.setVisibility(View.VISIBLE);
            }



        }else {
            // Any other message type carries a picture URL
            holder.messageTextRight.setVisibility(View.GONE);
            holder.messageTextPictureRight.setVisibility(View.VISIBLE);
            holder.messageLoadingRight.setVisibility(View.VISIBLE);
            holder.messageLoadingRight.setText("Loading picture...");
            // The message string is passed to Glide as the image source; the loading label is set
            // visible here.
            Glide.with(mContext).load(msg).into(holder.messageTextPictureRight);

            holder.messageTextPictureRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });


        }

        // createdAt must be epoch milliseconds as digits; any other text throws
        // NumberFormatException during bind.
        Long timestamp = Long.parseLong(createdAt.trim());

        // A time from today shows as e.g. "14:05"; an earlier day shows as e.g. "Mar 3, 14:05",
        // with month names from the default locale.
        String time = new SimpleDateFormat(DateUtils.isToday( timestamp )?"HH:mm":"MMM d, HH:mm",
                Locale.getDefault() ).format(timestamp);

        holder.messageTimeRight.setText(time);
    }

    /**
     * Mirrors setRightMessage for the left-side bubble, with the same type rules and time format.
     */
    public void setLeftMessage(MyViewHolder holder, String receiverId, String msg, String createdAt,String msgType) {
        holder.messageLayoutRight.setVisibility(View.GONE);
        holder.messageLayoutLeft.setVisibility(View.VISIBLE);
        holder.inviteRattingLayout.setVisibility(View.GONE);
        holder.inviteDocumentReaderLayout.setVisibility(View.GONE);
        holder.inviteMoreAppsLayout.setVisibility(View.GONE);

        if(msgType.equals(Const.TYPE_TXT) || msgType.equals(Const.TYPE_REQUEST_DOCUMENT_READER_APP) || msgType.equals(Const.TYPE_REQUEST_SPEEDOMETER_APP) || msgType.equals(Const.TYPE_INVITE_STORE)){
            holder.messageTextPictureLeft.setVisibility(View.GONE);
            holder.messageLoadingLeft.setVisibility(View.GONE);
            holder.messageTextLeft.setVisibility(View.VISIBLE);
            holder.messageTextLeft.setText(msg);

            if(msgType.equals(Const.TYPE_REQUEST_DOCUMENT_READER_APP)){
                holder.inviteRattingLayout.setVisibility(View.VISIBLE);
            }else if(msgType.equals(Const.TYPE_REQUEST_SPEEDOMETER_APP)){
                holder.inviteDocumentReaderLayout.setVisibility(View.VISIBLE);
            }else if(msgType.equals(Const.TYPE_INVITE_STORE)){
                holder.inviteMoreAppsLayout.setVisibility(View.VISIBLE);
            }

        }else {
            // Non-text types take this branch, showing the image view and loading label in place
            // of the text.
            holder.messageTextLeft.setVisibility(View.GONE);
            holder.messageLoadingLeft.setVisibility(View.VISIBLE);
            holder.messageTextPictureLeft.setVisibility(View.VISIBLE);
            holder.messageLoadingLeft.setText("Loading picture...");
            Glide.with(mContext).load(msg).into(holder.messageTextPictureLeft);

            holder.messageTextPictureLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });


        }

        // Same parse rule as the right side: a non-numeric createdAt throws here.
        Long timestamp = Long.parseLong(createdAt.trim());

        String time = new SimpleDateFormat(DateUtils.isToday( timestamp )?"HH:mm":"MMM d, HH:mm",
                Locale.getDefault() ).format(timestamp);

        holder.messageTimeLeft.setText(time);
    }




    /**
     * Acts on the view field, so it must run after onBindViewHolder points that field at the
     * current row.
     */
    private void hideBottom() {
        view.findViewById(R.id.message_relative_bottom).setVisibility(View.GONE);
    }

    /**
     * Makes the bottom strip of the row in the view field visible; the three ids passed in are not
     * read.
     */
    public void setLastMessage(String userId, String receiverId, String senderId) {

        RelativeLayout message_relative_bottom=view.findViewById(R.id.message_relative_bottom);

        message_relative_bottom.setVisibility(View.VISIBLE);
    }

    /**
     * Tries the Play app's market URI first; if no activity handles it, the web details page opens
     * instead.
     */
    private void lunchApp(String packageName) {
        try {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            // The fallback call is not wrapped, so an ActivityNotFoundException here would
            // propagate.
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Opens the Play publisher search for the name in R.string.moreAppsLink, falling back to the
     * web developer page when no activity handles market URIs.
     */
    void moreApps() {
        try {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + mContext.getResources().getString(R.string.moreAppsLink))));
        } catch (ActivityNotFoundException e) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + mContext.getResources().getString(R.string.moreAppsLink))));
        }
    }


}
