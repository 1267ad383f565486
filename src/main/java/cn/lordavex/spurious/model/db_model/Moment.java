/*
 * Serializable bundle of one moment: the stored MomentContent plus in-memory lists of liking users
 * and comments.
 */
package cn.lordavex.spurious.model.db_model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A whole moment: its content plus the users who liked it and its comments. Both lists start empty,
 * so a moment without likes or comments still hands on a list.
 */
public class Moment implements Serializable {

    private MomentContent momentContent;
    /**
     * The setters replace these lists rather than copying into them, so later changes to a list
     * handed to a setter show up in the moment.
     */
    private List<User> likeUsers = new ArrayList<User>();
    private List<Comment> comments = new ArrayList<Comment>();

    public MomentContent getMomentContent() {
        return momentContent;
    }

    public void setMomentContent(MomentContent momentContent) {
        this.momentContent = momentContent;
    }

    public List<User> getLikeUsers() {
        return likeUsers;
    }

    public void setLikeUsers(List<User> likeUsers) {
        this.likeUsers = likeUsers;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }
}
