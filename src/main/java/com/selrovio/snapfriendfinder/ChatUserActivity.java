/*
 * Lists the user's conversations, one ChatMessage row each, with the last message, both users'
 * names and images, the update time and a chat count. Pages of 20 come from
 * chatUserUrl/<pageSize>/<offset>, and the next page is requested when the last row scrolls into
 * view. offset, loadingMore, noMoreUsers and lastPageCount are shared between the scroll listener,
 * the HTTP callback and onPageFailed; the callback writes the last two on OkHttp's thread and
 * posts list changes to the UI thread. After each page the list is rebuilt and scrolled back near
 * the rows that were already shown.
 */
package com.selrovio.snapfriendfinder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatUserActivity extends AppCompatActivity {
    /**
     * Found by the same view id as userRecycler.
     */
    RecyclerView userList;
    private RecyclerView userRecycler;
    private RecyclerView.Adapter adapter;
    private LinearLayoutManager layoutManager;
    private UserProfile userInfo;
    private OkHttpClient httpClient;
    private List<Object> users;
    private int offset;
    private int pageSize;
    private boolean loadingMore;
    private boolean noMoreUsers;
    /**
     * Length of the final short page, or 0 while pages are full; scrollToLastPosition uses it to
     * choose where to scroll.
     */
    int lastPageCount;

    public ChatUserActivity() {
        this.userInfo = new UserProfile();
        this.httpClient = new OkHttpClient();
        this.users = new ArrayList();
        this.offset = 0;
        this.pageSize = 20;
        this.loadingMore = false;
        this.noMoreUsers = false;
        this.lastPageCount = 0;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_chat_user);
        this.setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));
        this.initViews();
    }

    public void initViews() {
        this.setupToolbar();
        this.userList = (RecyclerView)this.findViewById(R.id.chat_user_table);
        // The request is asynchronous and its rows are posted to the UI thread, so setupList has
        // already run by the time they arrive.
        this.loadUsers();
        this.setupList();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar)this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setTitle("Chat");
        // The style 1 passed here is Typeface.BOLD.
        this.getTitleView(toolbar).setTypeface(Typeface.create("sans-serif-smallcaps", 1));
        if(this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

    }

    // Reads the toolbar's private title view via reflection
    private TextView getTitleView(Toolbar toolbar) {
        TextView titleTextView = null;

        try {
            Field field = toolbar.getClass().getDeclaredField("mTitleTextView");
            field.setAccessible(true);
            titleTextView = (TextView)field.get(toolbar);
        } catch (NoSuchFieldException exception) {
            ;
        } catch (IllegalAccessException exception) {
            ;
        }

        return titleTextView;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each call makes a new layout manager and ChatUserAdapter over the same users list, then
     * scrolls with scrollToLastPosition.
     */
    private void setupList() {
        this.userRecycler = (RecyclerView)this.findViewById(R.id.chat_user_table);
        this.layoutManager = new LinearLayoutManager(this.getApplicationContext(), 1, false);
        this.userRecycler.setLayoutManager(this.layoutManager);
        this.adapter = new ChatUserAdapter(this.getApplicationContext(), this.users);
        this.userRecycler.setAdapter(this.adapter);
        this.userRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager)ChatUserActivity.this.userRecycler.getLayoutManager();
                int itemCount = layoutManager.getItemCount();
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // The pre-decrement turns the count into the last index: with 20 rows the listener
                // reacts when row 19 is visible.
                if(!ChatUserActivity.this.loadingMore && lastVisiblePosition == --itemCount) {
                    ChatUserActivity.this.loadingMore = true;
                    // A next page is asked for only after a full page has arrived and no short
                    // page has been seen: with 20 users, offset goes from 0 to 20.
                    if(ChatUserActivity.this.users.size() >= ChatUserActivity.this.pageSize && !ChatUserActivity.this.noMoreUsers) {
                        ChatUserActivity.this.loadingMore = true;
                        ChatUserActivity.this.offset = ChatUserActivity.this.offset + ChatUserActivity.this.pageSize;
                        ChatUserActivity.this.loadUsers();
                    }
                }

            }
        });
        ChatUserActivity.this.scrollToLastPosition(ChatUserActivity.this.adapter.getItemCount());
    }

    private void loadUsers() {
        Request request = new Request.Builder().url(ApiConfig.chatUserUrl + "/" + this.pageSize + "/" + this.offset).addHeader("Authorization", this.getAuthToken()).build();
        this.httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ChatUserActivity.this.onPageFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if(response.isSuccessful()) {
                        String jsonData = response.body().string();
                        JSONArray conversations = new JSONArray(jsonData);
                        // A short page, such as 7 rows, marks the end and records 7 in
                        // lastPageCount; a full page resets both values.
                        if(conversations.length() < ChatUserActivity.this.pageSize) {
                            ChatUserActivity.this.noMoreUsers = true;
                            ChatUserActivity.this.lastPageCount = conversations.length();
                        } else {
                            ChatUserActivity.this.noMoreUsers = false;
                            ChatUserActivity.this.lastPageCount = 0;
                        }

                        // The page is read here and added to the shown list on the UI thread.
                        final List<Object> page = new ArrayList();
                        for(int i = 0; i < conversations.length(); ++i) {
                            JSONObject conversation = conversations.getJSONObject(i);
                           // A missing key throws and ends the loop; the page is dropped like a
                           // failed one.
                           page.add(new ChatMessage( conversation.getString("lastMessage"), conversation.getString("fromUserId"), conversation.getString("toUserId"), conversation.getString("fromUserName"), conversation.getString("fromUserImageUrl"), conversation.getString("toUserName"), conversation.getString("toUserImageUrl"), conversation.getString("updatedAt"), conversation.getInt("chatCount")));
                       }

                        ChatUserActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                ChatUserActivity.this.users.addAll(page);
                                ChatUserActivity.this.setupList();
                                // After a scroll-triggered page the view moves to the new last row
                                // and loading is re-enabled.
                                if(ChatUserActivity.this.loadingMore) {
                                    ChatUserActivity.this.loadingMore = false;
                                    ChatUserActivity.this.userRecycler.scrollToPosition(ChatUserActivity.this.users.size() - 1);

                                }

                            }
                        });
                    } else {
                        // The unread body is closed before the failure is handled.
                        response.body().close();
                        ChatUserActivity.this.onPageFailed();
                    }
                } catch (JSONException exception) {
                    ChatUserActivity.this.onPageFailed();
                }

            }
        });
    }

    /**
     * A page that failed is asked for again when the last row next comes into view; the first page
     * keeps offset 0.
     */
    private void onPageFailed() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                if(ChatUserActivity.this.offset > 0) {
                    ChatUserActivity.this.offset = ChatUserActivity.this.offset - ChatUserActivity.this.pageSize;
                }
                ChatUserActivity.this.loadingMore = false;
            }
        });
    }

    private void scrollToLastPosition(int itemCount) {
        if(this.lastPageCount != 0) {

            // With 47 rows after a final page of 7, this scrolls to 39, the last row before that
            // page; with full pages, 40 rows give position 19.
            ChatUserActivity.this.layoutManager.scrollToPosition(itemCount - ChatUserActivity.this.lastPageCount - 1);
        } else {
            ChatUserActivity.this.layoutManager.scrollToPosition(itemCount - ChatUserActivity.this.pageSize - 1);
        }
    }

    private String getAuthToken() {
        return ((Global)this.getApplication().getApplicationContext()).getToken();
    }
}
