/*
 * A serializable holder of a single string id.
 */
package com.calvaren.data;

import java.io.Serializable;

public class PhotosId implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
}
