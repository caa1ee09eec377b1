/*
 * A serializable record of one comment: its content, rating and creation time as strings, plus the
 * author's name, email, avatar, link and nick.
 */
package com.calvaren.data;

import java.io.Serializable;

public class Opinion implements Serializable {
    private static final long serialVersionUID = 1L;

    public String commentContent;

    public String userName;

    public String userEmail;

    public String userAvatar;

    public String userLink;

    public String commentRating;

    public String commentCreated;

    public String userNick;
}
