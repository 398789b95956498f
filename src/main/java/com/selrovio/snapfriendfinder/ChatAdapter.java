/*
 * Renders one conversation's messages in a RecyclerView, with one cell_chat cell per list entry.
 * Only entries whose class is exactly ChatMessage are bound, and any other entry leaves its cell
 * as inflated. A message goes on the home side when its sender id matches the current user from
 * the Global application, and on the away side otherwise. It is shown as text or as a 150dp square
 * image, with a reformatted timestamp. Tapping an image opens ImageViewerActivity with the
 * message's image URL.
 */
package com.selrovio.snapfriendfinder;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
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

/**
 * Chat adapter.
 */
public class ChatAdapter extends RecyclerView.Adapter {

    /**
     * The constructor stores the caller's list reference, so entries the caller adds show up here
     * once the adapter is notified.
     */
    List<Object> items = new ArrayList<>();

    private Context context;
    private LayoutInflater inflater;

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id names a slot in the list, not a particular message.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so RecyclerView only hands a recycled holder back
        // to the same position.
        return position;
    }

    /**
     * The context must be the Global application object, because getCurrentUserId casts it. Any
     * other context fails with ClassCastException on the first bind.
     */
    public ChatAdapter(Context context, List<Object> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public ChatViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.cell_chat, parent, false);
        ChatViewHolder vh = new ChatViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((ChatViewHolder) viewHolder, position);
    }

    public void bindViewHolder(final ChatViewHolder viewHolder, int position) {

        if (items.size() > position) {
            // The entry is read by getAdapterPosition rather than the position argument. The
            // exact-class test means subclasses of ChatMessage are not bound.
            if (items.get(viewHolder.getAdapterPosition()).getClass().equals(ChatMessage.class)) {
                final ChatMessage message = (ChatMessage) items.get(viewHolder.getAdapterPosition());

                String outputDateStr = "";

                TimeZone timeZone = TimeZone.getTimeZone("UTC");

                // createdAt is read as UTC, as year-month-day, a literal T, then hours, minutes
                // and seconds.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                simpleDateFormat.setTimeZone(timeZone);

                try {
                    // Everything from the first dot on is cut off, so a suffix such as ".123Z" is
                    // dropped before parsing. createdAt must contain a dot, because otherwise
                    // substringBefore throws StringIndexOutOfBoundsException, and only
                    // ParseException is caught here.
                    Date date = simpleDateFormat.parse(substringBefore(message.getCreatedAt(), "."));
                    // This formatter keeps the device's default time zone, so the UTC instant is
                    // shown in local time, as day-month-two-digit-year and hours:minutes.
                    SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd-MM-yy HH:mm", Locale.US);
                    outputDateStr = outputDateFormat.format(date);
                } catch (ParseException e) {
                    // If parsing fails, the date text is set to the empty string.
                    Log.d("ø", e.toString());
                }

                viewHolder.dateText.setText(outputDateStr);

                // When the sender id equals the current user, the message is the user's own and
                // goes on the home side.
                if (message.getFromUserId().equals(getCurrentUserId())) {
                    if (message.isImage()) {
                        viewHolder.homeImage.setVisibility(View.VISIBLE);
                        try {
                            // 150dp is converted to pixels for the screen density; at density 2.0
                            // that is 300, giving a 300 by 300 center-cropped image.
                            final int side = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, this.context.getResources().getDisplayMetrics()));
                            Picasso.with(context).load(message.getImageUrl()).resize(side, side).centerCrop().into(viewHolder.homeImage);
                        } catch (Exception e) {
                        }
                    } else {
                        viewHolder.homeText.setText(message.getMessage());
                        viewHolder.homeText.setVisibility(View.VISIBLE);
                        // The date follows the text bubble: right for the user's own messages and
                        // left for received ones. Image messages leave its gravity unchanged.
                        viewHolder.dateText.setGravity(Gravity.RIGHT);
                    }
                } else {
                    if (message.isImage()) {
                        viewHolder.awayImage.setVisibility(View.VISIBLE);
                        try {
                            final int side = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, this.context.getResources().getDisplayMetrics()));
                            Picasso.with(context).load(message.getImageUrl()).resize(side, side).centerCrop().into(viewHolder.awayImage);
                        } catch (Exception e) {
                        }
                    } else {
                        viewHolder.awayText.setText(message.getMessage());
                        viewHolder.awayText.setVisibility(View.VISIBLE);
                        viewHolder.dateText.setGravity(Gravity.LEFT);
                    }
                }

                // Both image listeners are set on every bind, and only the visible image can be
                // tapped. FLAG_ACTIVITY_NEW_TASK is required because the application context, not
                // an Activity, starts the viewer.
                viewHolder.awayImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ImageViewerActivity.class);
                        intent.putExtra("IMAGE-URL", message.getImageUrl());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });

                viewHolder.homeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ImageViewerActivity.class);
                        intent.putExtra("IMAGE-URL", message.getImageUrl());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });

            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // chat message view holder.
    class ChatViewHolder extends RecyclerView.ViewHolder {
        // widgets
        TextView awayText, homeText, dateText;
        ImageView awayImage, homeImage;

        /**
         * Looks up the five widgets once per holder, so binding does not search the view tree
         * again.
         */
        public ChatViewHolder(View itemView) {
            super(itemView);

            awayText = (TextView) itemView.findViewById(R.id.txt_chat_away);
            homeText = (TextView) itemView.findViewById(R.id.txt_chat_home);
            awayImage = (ImageView) itemView.findViewById(R.id.img_chat_away);
            homeImage = (ImageView) itemView.findViewById(R.id.img_chat_home);
            dateText = (TextView) itemView.findViewById(R.id.txt_date_and_time);
        }
    }

    private String getCurrentUserId() {
        Global application = (Global) context;
        return application.getCurrentUserId();
    }

    /**
     * Returns the text before the first occurrence of separator, so "12:30:45.5" with "." gives
     * "12:30:45". It throws if the separator is absent.
     */
    private String substringBefore(String str, String separator) {
        return str.substring(0, str.indexOf(separator));
    }

}
