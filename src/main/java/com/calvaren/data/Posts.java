/*
 * A serializable record of one post. It holds the author's name, id, avatar, flag and home town,
 * and the entry's url, numeric id, title, content and photos. likes is a string, and
 * likesAlreadyClick is a boxed Boolean, so it can be null as well as true or false.
 */
package com.calvaren.data;

import java.io.Serializable;
import java.util.List;

public class Posts implements Serializable {
    private static final long serialVersionUID = 1L;

    public String userName;

    public String userId;

    public String entryUrl;

    public long entryId;

    public String entryPostTitle;

    public String entryContent;

    public List<SinglePhoto> entryPhotos;

    public String userAvatar;

    public String userFlag;

    public String userHomeTown;

    public String likes;

    public Boolean likesAlreadyClick;
}
