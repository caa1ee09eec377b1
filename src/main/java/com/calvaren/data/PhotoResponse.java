/*
 * A serializable wrapper around a list of SinglePhoto entries in photos.
 */
package com.calvaren.data;

import java.io.Serializable;
import java.util.List;

public class PhotoResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<SinglePhoto> photos;
}
