/*
 * Serializable wrapper around a public list of Posts; the list is null until set.
 */
package com.calvaren.data;

import java.io.Serializable;
import java.util.List;

public class PostsList implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<Posts> posts;

    public PostsList() {
        super();
    }

}
