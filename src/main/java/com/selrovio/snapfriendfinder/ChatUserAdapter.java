/*
 * Lists conversations, with one cell_chat_user row per ChatMessage entry showing the message text,
 * its age, and the other participant's name and picture. The other participant is the recipient
 * when the current user (from the Global application context) sent the message, and the sender
 * otherwise. Tapping a row opens ChatActivity with that participant's id, name and image URL, plus
 * a combined conversation id. Entries of any other class leave their row as inflated.
 */
package com.selrovio.snapfriendfinder;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Chat user's adapter.
 */
public class ChatUserAdapter extends RecyclerView.Adapter {

    /**
     * The constructor stores the caller's list reference itself, so entries the caller adds appear
     * once the adapter is notified.
     */
    List<Object> items = new ArrayList<>();

    private Context context;
    private LayoutInflater inflater;

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so a recycled holder only returns to the same
        // position.
        return position;
    }

    /**
     * The context must be the Global application object, since getCurrentUserId casts it.
     */
    public ChatUserAdapter(Context context, List<Object> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public ChatUserViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.cell_chat_user, parent, false);
        ChatUserViewHolder vh = new ChatUserViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((ChatUserViewHolder) viewHolder, position);
    }

    public void bindViewHolder(final ChatUserViewHolder viewHolder, int position) {

        if (items.size() > position) {
            // The entry is read by getAdapterPosition, and only the exact ChatMessage class is
            // bound.
            if (items.get(viewHolder.getAdapterPosition()).getClass().equals(ChatMessage.class)) {
                final ChatMessage message = (ChatMessage) items.get(viewHolder.getAdapterPosition());

                viewHolder.messageText.setText(message.getMessage());
                TimeZone timeZone = TimeZone.getTimeZone("UTC");
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                simpleDateFormat.setTimeZone(timeZone);

                try {
                    Date currentDate = new Date();
                    // The full createdAt string is passed here. parse(String) stops once the
                    // pattern is matched and ignores trailing text such as fractional seconds. A
                    // value that cannot be parsed leaves the time text untouched.
                    Date messageDate = simpleDateFormat.parse(message.getCreatedAt());
                    // This is the message's age in milliseconds. Both values are absolute
                    // instants, so parsing as UTC keeps the difference independent of the device's
                    // zone.
                    long difference = currentDate.getTime() - messageDate.getTime();

                    // Each unit is truncated, not rounded: 5,400,000 ms gives 5400 seconds, 90
                    // minutes and 1 hour.
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(difference);
                    long minutes = TimeUnit.MILLISECONDS.toMinutes(difference);
                    long hours = TimeUnit.MILLISECONDS.toHours(difference);
                    long days = TimeUnit.MILLISECONDS.toDays(difference);

                    // The first unit that is below its limit is used. So 5400 seconds fails the
                    // 60-second and 60-minute tests and shows "1h". An age of zero or less, as for
                    // a message stamped ahead of the device clock, leaves timeText unchanged.
                    if (seconds < 60) {
                        if (seconds > 0) {
                            viewHolder.timeText.setText(seconds + "s");
                        }
                    } else if (minutes < 60) {
                        if (minutes > 0) {
                            viewHolder.timeText.setText(minutes + "m");
                        }
                    } else if (hours < 24) {
                        if (hours > 0) {
                            viewHolder.timeText.setText(hours + "h");
                        }
                    } else {
                        if (days > 0) {
                            viewHolder.timeText.setText(days + "d");
                        }
                    }

                } catch (ParseException e) {

                }

                // If the current user sent the message, the row shows the recipient's name and
                // picture; otherwise it shows the sender's.
                if (message.getFromUserId().equals(getCurrentUserId())) {
                    viewHolder.usernameText.setText(message.getToUserName());
                    // The picture is loaded only for a non-empty URL. With an empty URL the image
                    // view keeps whatever it already showed.
                    if (!message.getToUserImageUrl().equals("")) {
                        Picasso.with(context).load(message.getToUserImageUrl()).into(viewHolder.profileImage);
                    }
                } else {
                    viewHolder.usernameText.setText(message.getFromUserName());
                    if (!message.getFromUserImageUrl().equals("")) {
                        Picasso.with(context).load(message.getFromUserImageUrl()).into(viewHolder.profileImage);
                    }
                }

                // The listener captures this message, so a tap uses the entry bound here and does
                // not look up the position again.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (message.getFromUserId().equals(getCurrentUserId())) {
                            // The conversation id is the other participant's id, a dash, then the
                            // current user's id. For example, other 17 and current 42 give
                            // "17-42". Both branches put the other participant first.
                            final String commentId = message.getToUserId() + "-" + getCurrentUserId();
                            Intent intent = new Intent(context, ChatActivity.class);
                            // Extra keys are matched as exact strings, so a reader of this intent
                            // must use COMMEN-ID spelled as it is here.
                            intent.putExtra("COMMEN-ID", commentId);
                            intent.putExtra("TO-USER-ID", message.getToUserId());
                            intent.putExtra("TO-USER-NAME", message.getToUserName());
                            intent.putExtra("TO-USER-IMAGE-URL", message.getToUserImageUrl());
                            // FLAG_ACTIVITY_NEW_TASK is required because ChatActivity is started
                            // from the application context, not from an Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } else {
                            final String commentId = message.getFromUserId() + "-" + getCurrentUserId();
                            Intent intent = new Intent(context, ChatActivity.class);
                            intent.putExtra("COMMEN-ID", commentId);
                            intent.putExtra("TO-USER-ID", message.getFromUserId());
                            intent.putExtra("TO-USER-NAME", message.getFromUserName());
                            intent.putExtra("TO-USER-IMAGE-URL", message.getFromUserImageUrl());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // chat user view holder.
    class ChatUserViewHolder extends RecyclerView.ViewHolder {
        // widgets
        ImageView profileImage;
        TextView usernameText, messageText, timeText;

        /**
         * Looks up the four widgets once per holder, so binding does not search the view tree
         * again.
         */
        public ChatUserViewHolder(View itemView) {
            super(itemView);

            profileImage = (ImageView) itemView.findViewById(R.id.img_profile);
            usernameText = (TextView) itemView.findViewById(R.id.txt_username);
            messageText = (TextView) itemView.findViewById(R.id.txt_message);
            timeText = (TextView) itemView.findViewById(R.id.txt_time);
        }
    }

    /**
     * Casts the stored context to Global, and throws ClassCastException for any other context.
     */
    private String getCurrentUserId() {
        Global application = (Global) context;
        return application.getCurrentUserId();
    }

}
