/*
 * Exercises the chat screens end to end against StubServer, with a second socket.io client acting
 * for another user. otherUser opens that client and waits until the server lists the user online,
 * and send emits CHAT events in the message shape. serverHas and online poll the server.
 * openMainPage signs in and waits for the profile and the presence announcement. The tests cover
 * presence, conversation paging, history paging with a failed fetch asked for again, live sending
 * and receiving, and dropping messages that belong to other conversations.
 */
package com.selrovio.snapfriendfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Conversations, chat, presence; and the chat listener's conversation rule. */
public class ChatTest extends AppTestSupport {

    /**
     * The current test's extra client. It is disconnected after each test so its connection does
     * not outlive that test.
     */
    private Socket other;

    @After
    public void closeOtherSocket() {
        if (other != null) {
            other.disconnect();
        }
    }

    /** Another user's own socket.io client, as their app would open it. */
    private Socket otherUser(String userId, Member asker) throws Exception {
        other = IO.socket(StubServer.URL);
        other.connect();
        // Sends the ONLINE event whose effect online() checks through the server.
        other.emit("ONLINE", new JSONObject().put("user_id", userId));
        // Waits on the server's user_online answer, because emit returns before the server has
        // handled the event.
        waitFor("the other user online", () -> online(userId, asker));
        return other;
    }

    private static void send(Socket socket, String from, String fromName, String to, String text) throws Exception {
        // The payload names the ChatMessage fields one by one. toUserName is always Me.
        socket.emit("CHAT", new JSONObject().put("message", text).put("imageUrl", "").put("isImage", false)
                .put("fromUserId", from).put("toUserId", to).put("fromUserName", fromName)
                .put("fromUserImageUrl", "").put("toUserName", "Me").put("toUserImageUrl", ""));
    }

    private static boolean serverHas(String text) {
        // Matches the text as a quoted JSON string value. For example, serverHas(tag + 1) does not
        // match a stored tag + 10.
        return UserProfileTest.call(() -> StubServer.state().getJSONArray("messages").toString().contains("\"" + text + "\""));
    }

    /** Opens the main page as the member and waits for the profile, as the app does before any chat. */
    private static void openMainPage(Member member) {
        signIn(member);
        Robolectric.buildActivity(MainPageActivity.class).setup();
        // Both waits must finish before a chat is opened: first the profile has to load, then the
        // server has to list the member online.
        waitFor("the profile", () -> app().getCurrentProfile() != null);
        waitFor("ONLINE", () -> online(member.id, member));
    }

    private static boolean online(String userId, Member asker) {
        // The server answers with the literal text true for an online user.
        return UserProfileTest.call(() -> StubServer.call("GET", "/api/user_online/" + userId, asker.token).equals("true"));
    }

    /** Scrolls the row into view and returns its text. */
    private static String row(RecyclerView list, int position, int textId) {
        // Rows outside the viewport have no view holder, so the list is scrolled first and the
        // looper is run until the holder exists.
        list.scrollToPosition(position);
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(textId)).getText().toString();
    }

    @Test
    public void presenceIsAnnouncedOnceTheProfileLoads() throws Exception {
        Member member = newMember("Pia", "Female", "25", "Peru");
        // The member starts offline, because registering and making a profile through the API
        // announce nothing.
        assertFalse(online(member.id, member));
        signIn(member);

        Robolectric.buildActivity(MainPageActivity.class).setup();

        waitFor("the profile", () -> app().getCurrentProfile() != null);
        waitFor("ONLINE on the socket", () -> online(member.id, member));
    }

    @Test
    public void conversationsAreListedNewestFirstInPagesOf20AndATapOpensTheChat() throws Exception {
        Member me = newMember("Mo", "Male", "30", "Peru");
        Socket socket = otherUser(unique("x"), me);
        // 21 senders, one more than a page of 20, so the list must fetch a second page to show all
        // of them.
        String[] senders = new String[21];
        for (int i = 0; i < senders.length; i++) {
            senders[i] = unique("s" + i + "_");
            send(socket, senders[i], "Name" + senders[i], me.id, "hi " + senders[i]);
        }
        // Only the last message is awaited. All 21 went over one socket in order.
        waitFor("the messages stored", () -> serverHas("hi " + senders[20]));
        signIn(me);

        ChatUserActivity activity = Robolectric.buildActivity(ChatUserActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.chat_user_table);
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 20);
        // Newest first, so the last sender is at the top.
        assertEquals("Name" + senders[20], row(list, 0, R.id.txt_username));
        assertEquals("hi " + senders[20], row(list, 0, R.id.txt_message));

        String chatUserUrl = ApiConfig.chatUserUrl;
        // Points the conversation URL at a local port expected to refuse connections, so the
        // next-page fetch started by reaching row 19 fails.
        ApiConfig.chatUserUrl = "http://127.0.0.1:1/api/chat_user";
        try {
            row(list, 19, R.id.txt_username);
            // Gives the failed request time to finish before the URL is restored.
            runFor(500);
        } finally {
            ApiConfig.chatUserUrl = chatUserUrl;
        }
        // Scrolling away and back to the last row must start the page fetch again, showing that
        // one failure does not stop paging. The count then reaches 21.
        row(list, 0, R.id.txt_username);
        row(list, 19, R.id.txt_username);
        waitFor("the next page, asked for again", () -> list.getAdapter().getItemCount() == 21);
        // Row 20 holds the oldest conversation, which belongs to the first sender.
        assertEquals("Name" + senders[0], row(list, 20, R.id.txt_username));

        row(list, 0, R.id.txt_username);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent chat = waitForStart(ChatActivity.class);
        // The conversation id is the other user's id, a hyphen, then one's own id. For example,
        // sender s20 and member m give s20-m.
        assertEquals(senders[20] + "-" + me.id, chat.getStringExtra("COMMEN-ID"));
        assertEquals(senders[20], chat.getStringExtra("TO-USER-ID"));
        assertEquals("Name" + senders[20], chat.getStringExtra("TO-USER-NAME"));
    }

    @Test
    public void chatShowsHistoryPagesStatusSendsAndReceivesLiveMessages() throws Exception {
        Member me = newMember("Al", "Male", "30", "Peru");
        Member peer = newMember("Bea", "Female", "28", "Peru");
        Socket socket = otherUser(peer.id, me);
        String tag = unique("m");
        for (int i = 0; i < 11; i++) {
            send(socket, peer.id, "Bea", me.id, tag + i);
        }
        waitFor("the history stored", () -> serverHas(tag + 10));
        openMainPage(me);

        // 11 messages are stored, but the first page holds 10.
        ChatActivity chat = openChat(peer, 10);
        assertEquals("Bea", chat.getSupportActionBar().getTitle());
        waitFor("Online", () -> "Online".equals(chat.getSupportActionBar().getSubtitle()));
        // Row 9 holds the newest message, tag10, because history is shown with the oldest at the
        // top.
        assertEquals(tag + 10, row(chat.messageList, 9, R.id.txt_chat_away));
        String moreChatUrl = ApiConfig.moreChatUrl;
        // An unknown path on the server makes the older-page fetch fail while the list sits at the
        // top.
        ApiConfig.moreChatUrl = StubServer.URL + "/api/nowhere";
        try {
            row(chat.messageList, 0, R.id.txt_chat_away);
            runFor(500);
        } finally {
            ApiConfig.moreChatUrl = moreChatUrl;
        }
        // Scrolling down and back to the top must ask for the older page again. The eleventh
        // message, tag0, then appears at row 0.
        row(chat.messageList, 9, R.id.txt_chat_away);
        chat.messageList.scrollToPosition(0);
        waitFor("the older page on top, asked for again", () -> chat.messageList.getAdapter().getItemCount() == 11
                && row(chat.messageList, 0, R.id.txt_chat_away).equals(tag + 0));
        assertEquals(tag + 1, row(chat.messageList, 1, R.id.txt_chat_away));

        chat.messageInput.setText(tag + "sent");
        chat.sendButton.performClick();
        // Waits for a twelfth row, which must be the sent text on the home side, with the input
        // cleared and the message stored on the server.
        waitFor("the echo", () -> chat.messageList.getAdapter().getItemCount() == 12);
        assertEquals(tag + "sent", row(chat.messageList, 11, R.id.txt_chat_home));
        assertEquals("", chat.messageInput.getText().toString());
        assertTrue(serverHas(tag + "sent"));

        send(socket, peer.id, "Bea", me.id, tag + "live");
        waitFor("the live message", () -> chat.messageList.getAdapter().getItemCount() == 13);
        assertEquals(tag + "live", row(chat.messageList, 12, R.id.txt_chat_away));

        chat.imageButton.performClick();
        // The image button only shows a toast.
        assertEquals("Feature not available right now.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messageOfAnotherConversationIsNotShown() throws Exception {
        Member me = newMember("Cal", "Male", "30", "Peru");
        Member peer = newMember("Dot", "Female", "28", "Peru");
        Socket socket = otherUser(peer.id, me);
        openMainPage(me);
        ChatActivity chat = openChat(peer, 0);

        // A message from a third sender to the same member is sent first. Only the peer's message
        // may appear in this chat, so the count must stay at 1.
        send(socket, unique("third"), "Third", me.id, "elsewhere");
        send(socket, peer.id, "Dot", me.id, "here");
        waitFor("the message of this conversation", () -> chat.messageList.getAdapter().getItemCount() == 1);
        assertEquals("here", row(chat.messageList, 0, R.id.txt_chat_away));
    }

    /**
     * Opens the chat from the peer's profile, as its chat button does, and shows it once the first
     * page of history is in.
     */
    private static ChatActivity openChat(Member peer, int firstPage) throws Exception {
        // Opens the peer from the main list and presses its chat button, which fires the intent
        // that ChatActivity is then built from.
        UserProfileTest.open(UserProfileTest.listed(peer), false).chatButton.performClick();
        // Built by hand from the captured intent, because Robolectric does not start activities
        // itself. visible() waits until the first page has arrived.
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
                waitForStart(ChatActivity.class)).create().start().postCreate(null).resume();
        // Waits for at least firstPage rows, then asserts exactly firstPage, so an over-full page
        // fails the test instead of being waited on.
        waitFor("the first page", () -> chat.get().messageList.getAdapter().getItemCount() >= firstPage);
        assertEquals(firstPage, chat.get().messageList.getAdapter().getItemCount());
        return chat.visible().get();
    }
}
