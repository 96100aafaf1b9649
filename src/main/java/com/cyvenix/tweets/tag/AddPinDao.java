package com.cyvenix.tweets.tag;

/**
 * One item of the category pop-up. tag is its kind: 0 and 2 are group headers, 1 a chip in the
 * user's group, 3 a chip among the other categories. id is the category id sent to the server.
 */
public class AddPinDao {
    private int tag;
    private String id;
    private String message;
    private int myTag;

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getMyTag() {
        return myTag;
    }

    public void setMyTag(int myTag) {
        this.myTag = myTag;
    }
}
