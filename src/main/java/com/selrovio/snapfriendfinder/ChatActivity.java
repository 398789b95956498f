/*
 * Shows one conversation: older history arrives in pages over HTTP, live messages arrive on the
 * shared socket's "CHAT" event, and outgoing text or image messages are emitted on that same
 * event. onCreate must load the profile and intent extras before initViews, because the toolbar,
 * the status request and the history URL read the recipient fields and commentId. The messages
 * list is shared with ChatAdapter and is only changed inside runOnUiThread blocks or the UI-thread
 * listener. pageOffset, loadingMore and noMoreMessages connect the scroll listener, loadMessages
 * and onOlderPageFailed. An image goes from onActivityResult through uploadImage to
 * ImageUploadTask, which uploads it and then emits it.
 */
package com.selrovio.snapfriendfinder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cloudinary.utils.ObjectUtils;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends AppCompatActivity {
    /**
     * Holds every shown row in display order, oldest first; older pages are inserted at index 0
     * and live messages are appended at the end.
     */
    private List<Object> messages = new ArrayList();
    /**
     * Grows by pageSize on each scroll-triggered load (0, 10, 20…) and shrinks again if that load
     * fails.
     */
    int pageOffset = 0;
    int pageSize = 10;
    private boolean loadingMore = false;
    RecyclerView messageList;
    android.support.v7.widget.RecyclerView.Adapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * Path segment for the history URL, read from the "COMMEN-ID" extra; it stays at its initial
     * value when the intent has no extras.
     */
    private String commentId = "";
    /**
     * One object is reused for every send: sender and recipient fields are set once, and message
     * and image fields are overwritten before each emit.
     */
    private ChatMessage outgoingMessage = new ChatMessage();
    private UserProfile userInfo = new UserProfile();
    private OkHttpClient httpClient = new OkHttpClient();
    TextView messageInput;
    Button sendButton;
    Button imageButton;
    ProgressBar uploadSpinner;
    /**
     * Set by onActivityResult, read by uploadImage and cleared by sendUploadedImage once the
     * upload ends.
     */
    private InputStream pendingImage = null;
    CardView cardView;
    RecyclerView chatTable;
    public static String cloudinaryApiSecret = "YOUR_API_SECRET";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // The profile must be loaded first, because loadIntentExtras copies its name and photo
        // into outgoingMessage.
        this.userInfo = getUserInfo();
        loadIntentExtras();
        this.initViews();
        this.initAds();

    }

    private void loadIntentExtras() {

        // These sender fields are set only here; the send paths later add just the sender id.
        this.outgoingMessage.setFromUserName(this.userInfo.getFirstName());
        this.outgoingMessage.setFromUserImageUrl(this.userInfo.getPhotoUrl());


        Bundle b = getIntent().getExtras();
        if(b != null) {
            // Bundle.getString returns null for a missing key, so an absent extra leaves that
            // field null.
            this.commentId = b.getString("COMMEN-ID");
            this.outgoingMessage.setToUserId(b.getString("TO-USER-ID"));
            this.outgoingMessage.setToUserName(b.getString("TO-USER-NAME"));
            this.outgoingMessage.setToUserImageUrl(b.getString("TO-USER-IMAGE-URL"));
        }
    }

    public void initViews() {
        this.setupToolbar();
        this.chatTable = findViewById(R.id.public_chat_table);
        this.messageInput = findViewById(R.id.et_chat_message_id);
        this.sendButton = findViewById(R.id.btn_send_chat);
        this.imageButton = findViewById(R.id.btn_chooce_image);
        this.imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showUnavailableToast();
            }
        });
        this.cardView = findViewById(R.id.cardView);
        this.uploadSpinner = (ProgressBar)findViewById(R.id.spinner_img_upload);
        this.sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Input that is blank after trimming is ignored: "   " trims to length 0 and
                // nothing is sent. A non-blank message is sent untrimmed.
                if (ChatActivity.this.messageInput.getText().toString().trim().length() >= 1) {
                    ChatActivity.this.outgoingMessage.setFromUserId(ChatActivity.this.getCurrentUserId());
                    ChatActivity.this.outgoingMessage.setMessage(ChatActivity.this.messageInput.getText().toString());
                    // The image fields are reset because the image path leaves isImage true and a
                    // URL on this same object.
                    ChatActivity.this.outgoingMessage.setImageUrl("");
                    ChatActivity.this.outgoingMessage.setIsImage(false);

                    try {
                        JSONObject ev = new JSONObject();
                        ev.put("message", ChatActivity.this.outgoingMessage.getMessage());
                        ev.put("imageUrl", ChatActivity.this.outgoingMessage.getImageUrl());
                        ev.put("isImage", ChatActivity.this.outgoingMessage.isImage());
                        ev.put("fromUserId", ChatActivity.this.outgoingMessage.getFromUserId());
                        ev.put("toUserId", ChatActivity.this.outgoingMessage.getToUserId());
                        ev.put("fromUserName", ChatActivity.this.outgoingMessage.getFromUserName());
                        ev.put("fromUserImageUrl", ChatActivity.this.outgoingMessage.getFromUserImageUrl());
                        ev.put("toUserName", ChatActivity.this.outgoingMessage.getToUserName());
                        ev.put("toUserImageUrl", ChatActivity.this.outgoingMessage.getToUserImageUrl());

                        // Nothing is added to messages here; in the shown code the list grows only
                        // through chatListener and loadMessages.
                        ChatActivity.this.getSocket().emit("CHAT", ev);
                        // The input is cleared only after a successful emit; if a JSONException
                        // occurs, the typed text stays.
                        ChatActivity.this.messageInput.setText("");
                    } catch (JSONException exception) {
                        return;
                    }
                }
            }
        });
        this.messageInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void afterTextChanged(Editable editable) {
                // Keeps the last rows clear of the input card: a card 120 px high gives 190 px of
                // bottom padding.
                ChatActivity.this.messageList.setPadding(0, 0, 0, ChatActivity.this.cardView.getHeight() + 70);
            }
        });
        // The list must exist before loadMessages, whose callbacks use messageList and chatTable.
        this.setupChatList();
        this.loadMessages();
        // Listening starts only after the list is set up, so the listener can append and scroll at
        // once.
        getSocket().on("CHAT", this.chatListener);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        // Uses the recipient name from the intent extras, which is why loadIntentExtras runs
        // before initViews.
        this.getSupportActionBar().setTitle(this.outgoingMessage.getToUserName());
        this.loadOnlineStatus(toolbar);
        this.getTitleView(toolbar).setTypeface(Typeface.create("sans-serif-smallcaps", Typeface.BOLD));
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    public void initAds(){
        // The ads app id comes from a string resource; the banner is then loaded into the adView
        // in the layout.
        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.banner_ad_unit_id));
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("0137E4E77D79F51E0AE023CAA9D66377").build();
        mAdView.loadAd(adRequest);
    }

    /**
     * The subtitle shows "Online" only when the body is exactly "true"; any other body shows
     * "Offline", and when response.isSuccessful() is false the subtitle stays unset.
     */
    private void loadOnlineStatus(final Toolbar toolbar) {
        // Asks for the recipient's status at userOnlineUrl/<toUserId>, using the token from Global
        // as the Authorization header.
        Request request = new Request.Builder().url(ApiConfig.userOnlineUrl+"/"+this.outgoingMessage.getToUserId()).addHeader("Authorization", getAuthToken(this.getApplicationContext())).build();
        this.httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()) {
                    // The body is read on OkHttp's callback thread; only the toolbar change is
                    // posted to the UI thread, because views may only be touched there.
                    final String resp = response.body().string();
                    ChatActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            if(resp.equals("true")) {
                                toolbar.setSubtitle("Online");
                            }
                            else {
                                toolbar.setSubtitle("Offline");
                            }
                        }
                    });
                } else {
                    // The unread body is closed so its connection is released.
                    response.body().close();
                }
            }
        });
    }

    /**
     * Each call builds a new layout manager and ChatAdapter over the same messages list;
     * loadMessages and chatListener call it again after every change to show the new rows.
     */
    private void setupChatList() {
        this.messageList = findViewById(R.id.public_chat_table);
        this.layoutManager = new LinearLayoutManager(this.getApplicationContext(), RecyclerView.VERTICAL, false);
        messageList.setLayoutManager(layoutManager);
        this.adapter = new ChatAdapter(this.getApplicationContext(), this.messages);
        messageList.setAdapter(adapter);
        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
          public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
              // Position 0 means the oldest loaded row is visible, which triggers a load of the
              // next older page.
              int firstVisiblePosition = ChatActivity.this.layoutManager.findFirstVisibleItemPosition();
              // Scrolling to the top loads the next page of older messages
              if(!ChatActivity.this.noMoreMessages){
              if(firstVisiblePosition == 0) {
                  // A load needs at least 10 rows, one full first page, and no load already
                  // running. With a history of 6 messages, scrolling never asks for more.
                  if (!ChatActivity.this.loadingMore && ChatActivity.this.messages.size() >= 10) {
                      Toast.makeText(ChatActivity.this.getApplicationContext(), "Loading...", Toast.LENGTH_SHORT).show();
                      ChatActivity.this.loadingMore = true;
                      // With pageOffset 10, the next request skips 10 messages and asks for the
                      // following 10.
                      ChatActivity.this.pageOffset = ChatActivity.this.pageOffset + ChatActivity.this.pageSize;
                      ChatActivity.this.loadMessages();
                  }
              }}
          }
        });
    }

    /**
     * Set once an older page returns fewer than 10 entries; after that, scrolling to the top
     * starts no more requests.
     */
    private boolean noMoreMessages = false;

    public void loadMessages() {
        // Builds moreChatUrl/<commentId>/<pageSize>/<pageOffset>; the third page, for example,
        // ends in /10/20.
        Request request = new Request.Builder().url(ApiConfig.moreChatUrl+"/"+this.commentId+"/"+pageSize+"/"+pageOffset).addHeader("Authorization", getAuthToken(this.getApplicationContext())).build();
        this.httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ChatActivity.this.onOlderPageFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response != null && response.isSuccessful()) {
                    try {
                        String jsonData = response.body().string();
                        final JSONArray array = new JSONArray(jsonData);
                        // The page is read here and added to the shown list on the UI thread.
                        final List<Object> page = new ArrayList();
                        // loadingMore is read on the callback thread to pick the branch: true
                        // means a scroll-triggered older page, false means the first load.
                        if(ChatActivity.this.loadingMore) {
                            // Older messages go in front of the ones already shown
                            for(int i = 0; i < array.length(); ++i) {
                                JSONObject messageJson = (JSONObject)array.get(i);
                                // The page keeps server order: entry 0 goes to position 0, entry 1
                                // to position 1, all above the rows already shown.
                                page.add(new ChatMessage(messageJson.getString("message"), messageJson.getString("imageUrl"), messageJson.getBoolean("isImage"), messageJson.getString("fromUserId"), messageJson.getString("toUserId"), messageJson.getString("fromUserName"), messageJson.getString("fromUserImageUrl"), messageJson.getString("toUserName"), messageJson.getString("toUserImageUrl"),messageJson.getString("createdAt") ));
                            }

                            ChatActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    // The flag is cleared once the page is in the list.
                                    ChatActivity.this.messages.addAll(0, page);
                                    ChatActivity.this.loadingMore = false;
                                    // Rebinding the adapter is what makes the inserted rows
                                    // appear.
                                    ChatActivity.this.setupChatList();
                                    // A page shorter than 10 is taken as the end of the history,
                                    // and the view jumps to the top. For a full page, position 9
                                    // is the last inserted row, just above the row that was on top
                                    // before.
                                    if(array.length() < 10){
                                        ChatActivity.this.noMoreMessages = true;
                                        ChatActivity.this.chatTable.scrollToPosition(0);
                                    }
                                    else{
                                        ChatActivity.this.chatTable.scrollToPosition(9);
                                    }
                                }
                            });
                        } else {
                            for(int i = 0; i < array.length(); ++i) {
                                JSONObject messageJson = (JSONObject)array.get(i);
                                page.add(new ChatMessage(messageJson.getString("message"), messageJson.getString("imageUrl"), messageJson.getBoolean("isImage"), messageJson.getString("fromUserId"), messageJson.getString("toUserId"), messageJson.getString("fromUserName"), messageJson.getString("fromUserImageUrl"), messageJson.getString("toUserName"), messageJson.getString("toUserImageUrl"), messageJson.getString("createdAt")));
                            }

                            ChatActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    // The first page is appended and the view scrolls to its last
                                    // row: 10 messages give position 9.
                                    ChatActivity.this.messages.addAll(page);
                                    ChatActivity.this.setupChatList();
                                    ChatActivity.this.chatTable.scrollToPosition(ChatActivity.this.messages.size()-1);
                                }
                            });
                        }
                    } catch (JSONException exception) {
                        // Bad JSON is handled like a failed request; during the first load
                        // loadingMore is false, so onOlderPageFailed changes nothing.
                        ChatActivity.this.onOlderPageFailed();
                    }

                } else {
                    ChatActivity.this.onOlderPageFailed();
                }

            }
        });
    }

    /**
     * An older page that failed is asked for again on the next scroll to the top.
     */
    private void onOlderPageFailed() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                if(ChatActivity.this.loadingMore) {
                    // The offset rolls back one page, 20 to 10, so the next scroll to the top adds
                    // 10 again and asks for the same page.
                    ChatActivity.this.pageOffset = ChatActivity.this.pageOffset - ChatActivity.this.pageSize;
                    ChatActivity.this.loadingMore = false;
                }
            }
        });
    }

    /**
     * The socket calls this off the UI thread, so all work is posted with runOnUiThread, because
     * it changes messages and views.
     */
    private Emitter.Listener chatListener = new Emitter.Listener() {
        public void call(Object... args) {
            ChatActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    JSONObject data = (JSONObject)args[0];
                    ChatMessage chat = new ChatMessage();
                    String firstCommentId = "";
                    String secondCommentId = "";
                    // The id of this conversation as seen from the current user, the current user
                    // id and the recipient id joined by "-", for example "a-b".
                    String ownCommentId = ChatActivity.this.getCurrentUserId() + "-" + ChatActivity.this.outgoingMessage.getToUserId();
                    try {
                        // The "commenId" field holds a JSON array in string form. If it cannot be
                        // read, both ids stay empty and never match, because ownCommentId always
                        // contains "-".
                        JSONArray commentIds = new JSONArray(data.getString("commenId"));
                        firstCommentId = commentIds.get(0).toString();
                        secondCommentId = commentIds.get(1).toString();
                    } catch (JSONException exception) {
                        Log.d("COMMENID", exception.toString());
                    }

                    try {
                        chat.setMessage(data.getString("message"));
                        chat.setImageUrl(data.getString("imageUrl"));
                        chat.setIsImage(data.getBoolean("isImage"));
                        chat.setFromUserId(data.getString("fromUserId"));
                        chat.setToUserId(data.getString("toUserId"));
                        chat.setFromUserName(data.getString("fromUserName"));
                        chat.setFromUserImageUrl(data.getString("fromUserImageUrl"));
                        chat.setToUserName(data.getString("toUserName"));
                        chat.setToUserImageUrl(data.getString("toUserImageUrl"));
                        chat.setCreatedAt(data.getString("createdAt"));
                    } catch (JSONException exception) {
                        // A message missing any field is dropped entirely, and the padding below
                        // is not updated.
                        return;
                    }

                    // Only show messages that belong to this conversation
                    if(ownCommentId.equals(firstCommentId) || ownCommentId.equals(secondCommentId)) {
                        ChatActivity.this.messages.add(chat);
                        ChatActivity.this.setupChatList();
                        ChatActivity.this.chatTable.scrollToPosition(ChatActivity.this.messages.size()-1);
                    }

                    try {
                        // Applies the same bottom padding as the text watcher after each event
                        // that gets this far.
                        ChatActivity.this.messageList.setPadding(0, 0, 0, ChatActivity.this.cardView.getHeight() + 70);
                    } catch (NullPointerException exception) {

                    }

                }
            });
        }
    };

    /**
     * Static so that any Context can reach the token, which is held by the Global application
     * object.
     */
    public static String getAuthToken(Context context) {
        return ((Global)context.getApplicationContext()).getToken();
    }

    // Reads the toolbar's private title view via reflection
    private TextView getTitleView(Toolbar toolbar) {
        TextView titleTextView = null;

        try {
            Field f = toolbar.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);
            titleTextView = (TextView)f.get(toolbar);
        } catch (NoSuchFieldException exception) {
            ;
        } catch (IllegalAccessException exception) {
            ;
        }

        return titleTextView;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            // The up arrow acts as back; the item is still passed on to super.
            this.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    private UserProfile getUserInfo() {
        return ((Global)this.getApplication()).getCurrentProfile();
    }

    private String getCurrentUserId() {
        return ((Global)this.getApplication().getApplicationContext()).getCurrentUserId();
    }

    public void showUnavailableToast() {
        Toast.makeText(this.getApplicationContext(), "Feature not available right now.", Toast.LENGTH_LONG).show();
    }

    /**
     * doInBackground uploads off the UI thread; onPostExecute runs on the UI thread, so
     * sendUploadedImage may touch views. A null result means the upload threw an IOException.
     */
    private class ImageUploadTask extends AsyncTask<InputStream, Integer, Map> {
        private ImageUploadTask() {
        }

        protected Map doInBackground(InputStream... params) {
            Map uploadResult = this.uploadStream(params);
            return uploadResult;
        }

        protected void onPostExecute(Map uploadResult) {
            this.sendUploadedImage(uploadResult);
        }

        protected void sendUploadedImage(Map uploadResult) {
            if(uploadResult != null) {
                ChatActivity.this.outgoingMessage.setFromUserId(ChatActivity.this.getCurrentUserId());
                // Takes the image address from the "url" key of the upload result map.
                ChatActivity.this.outgoingMessage.setImageUrl(uploadResult.get("url").toString());
                ChatActivity.this.outgoingMessage.setIsImage(true);
                // Image messages still carry fixed placeholder text in the message field.
                ChatActivity.this.outgoingMessage.setMessage("(\u273f\u25e0\u203f\u25e0)");

                try {
                    JSONObject messageJson = new JSONObject();
                    messageJson.put("message", ChatActivity.this.outgoingMessage.getMessage());
                    messageJson.put("imageUrl", ChatActivity.this.outgoingMessage.getImageUrl());
                    messageJson.put("isImage", ChatActivity.this.outgoingMessage.isImage());
                    messageJson.put("fromUserId", ChatActivity.this.outgoingMessage.getFromUserId());
                    messageJson.put("toUserId", ChatActivity.this.outgoingMessage.getToUserId());
                    messageJson.put("fromUserName", ChatActivity.this.outgoingMessage.getFromUserName());
                    messageJson.put("fromUserImageUrl", ChatActivity.this.outgoingMessage.getFromUserImageUrl());
                    messageJson.put("toUserName", ChatActivity.this.outgoingMessage.getToUserName());
                    messageJson.put("toUserImageUrl", ChatActivity.this.outgoingMessage.getToUserImageUrl());
                    ChatActivity.this.getSocket().emit("CHAT", messageJson);
                    // The image message is not added locally; the scroll only moves to the current
                    // last row.
                    ChatActivity.this.chatTable.scrollToPosition(ChatActivity.this.messages.size()-1);
                } catch (JSONException exception) {
                    ;
                }
            }

            // The spinner and the image button are restored whatever the result.
            ChatActivity.this.uploadSpinner.setVisibility(View.GONE);
            ChatActivity.this.imageButton.setAlpha(1);
            ChatActivity.this.imageButton.setEnabled(true);

            // Cleared so that a later uploadImage call cannot send the same stream again.
            ChatActivity.this.pendingImage = null;
        }

        protected Map uploadStream(InputStream... inputStreams) {
            Map uploadResult = null;

            try {
                // Only the first stream is uploaded, with an empty options map, through the client
                // that Global.createCloudinary builds.
                uploadResult = Global.createCloudinary().uploader().upload(inputStreams[0], ObjectUtils.emptyMap());
            } catch (IOException exception) {
                ;
            }

            return uploadResult;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 0 and 1 are handled the same way: the bitmap is compressed to JPEG at
        // quality 50 in memory and uploaded. Other codes and cancelled results are ignored.
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    Bitmap picturePath = ImagePicker.getBitmapFromResult(this, resultCode, data);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    picturePath.compress(Bitmap.CompressFormat.JPEG, 50, out);
                    ChatActivity.this.pendingImage = new ByteArrayInputStream(out.toByteArray());
                    ChatActivity.this.uploadImage();
                }
                break;
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    Bitmap picturePath = ImagePicker.getBitmapFromResult(this, resultCode, data);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    picturePath.compress(Bitmap.CompressFormat.JPEG, 50, out);
                    ChatActivity.this.pendingImage = new ByteArrayInputStream(out.toByteArray());
                    ChatActivity.this.uploadImage();
                }
                break;
        }


    }

    private void uploadImage() {
        if(ChatActivity.this.pendingImage != null) {
            ChatActivity.this.uploadSpinner.setVisibility(View.VISIBLE);
            // The image button is hidden and disabled until sendUploadedImage restores it, so only
            // one upload runs at a time.
            ChatActivity.this.imageButton.setAlpha(0);
            ChatActivity.this.imageButton.setEnabled(false);
            (new ChatActivity.ImageUploadTask()).execute(new InputStream[]{ChatActivity.this.pendingImage});
        }
    }

    private Socket getSocket() {
        // The socket belongs to the Global application, so it outlives this activity.
        return ((Global)getApplicationContext()).getSocket();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the same listener instance that initViews registered; otherwise it would stay on
        // the shared socket after the activity is gone.
        getSocket().off("CHAT", this.chatListener);
    }

    protected void onResume(){
        super.onResume();
    }

}
