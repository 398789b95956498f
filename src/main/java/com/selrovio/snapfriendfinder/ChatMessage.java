/*
 * Holds one chat message, or one conversation summary, as plain fields that callers fill through
 * either constructor or the setters and read back through the getters. The ten-argument
 * constructor sets every message field. The nine-argument one reuses it for a summary, passing a
 * null image URL and isImage false, and then sets chatCount.
 */
package com.selrovio.snapfriendfinder;

/**
 * One chat message; a conversation's summary uses the same fields, with its last message as the
 * message and that message's time as createdAt.
 */
public class ChatMessage {
    private String message;
    private String imageUrl;
    /**
     * True only when the message is a picture. The summary constructor always sets it false.
     */
    private boolean isImage;
    private String fromUserId;
    private String toUserId;
    private String fromUserName;
    private String fromUserImageUrl;
    private String toUserName;
    private String toUserImageUrl;
    /**
     * Kept as the server's text and never parsed here. The tests pass ISO-8601 UTC strings such as
     * 2020-03-04T05:06:07.890Z.
     */
    private String createdAt;
    /**
     * Set only by the summary constructor. It stays 0 for objects built any other way.
     */
    private int chatCount;

    /**
     * Leaves every field null, false or 0, for code that fills the object through the setters.
     */
    public ChatMessage() {
    }

    public ChatMessage(String message, String imageUrl, boolean isImage, String fromUserId, String toUserId, String fromUserName, String fromUserImageUrl, String toUserName, String toUserImageUrl, String createdAt) {
        this.message = message;
        this.imageUrl = imageUrl;
        this.isImage = isImage;
        this.fromUserId = fromUserId;
        this.toUserId = toUserId;
        this.fromUserName = fromUserName;
        this.fromUserImageUrl = fromUserImageUrl;
        this.toUserName = toUserName;
        this.toUserImageUrl = toUserImageUrl;
        this.createdAt = createdAt;
    }

    /**
     * Delegates to the full constructor, so a summary never carries an image: imageUrl is null and
     * isImage is false. The summary's updatedAt is stored as createdAt.
     */
    public ChatMessage(String lastMessage, String fromUserId, String toUserId, String fromUserName, String fromUserImageUrl, String toUserName, String toUserImageUrl, String updatedAt, int chatCount) {
        this(lastMessage, null, false, fromUserId, toUserId, fromUserName, fromUserImageUrl, toUserName, toUserImageUrl, updatedAt);
        this.chatCount = chatCount;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isImage() {
        return isImage;
    }

    public void setIsImage(boolean isImage) {
        this.isImage = isImage;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getFromUserImageUrl() {
        return fromUserImageUrl;
    }

    public void setFromUserImageUrl(String fromUserImageUrl) {
        this.fromUserImageUrl = fromUserImageUrl;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public String getToUserImageUrl() {
        return toUserImageUrl;
    }

    public void setToUserImageUrl(String toUserImageUrl) {
        this.toUserImageUrl = toUserImageUrl;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
