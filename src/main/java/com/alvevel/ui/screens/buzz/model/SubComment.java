package com.alvevel.ui.screens.buzz.model;

import com.google.gson.annotations.SerializedName;

/**
 * An answer to a comment (list_sub_comment): a comment with its own id under the parent's
 * cmt_id.
 */
public class SubComment extends BuzzListCommentItem {

    @SerializedName("sub_cmt_id")
    private String subCommentId;

    public String getSubCommentId() {
        return subCommentId;
    }

    public void setSubCommentId(String subCommentId) {
        this.subCommentId = subCommentId;
    }
}
