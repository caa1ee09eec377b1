/*
 * A serializable wrapper with the same shape as PhotoResponse: a SinglePhoto list in photos.
 */
package com.calvaren.data;

import java.io.Serializable;
import java.util.List;

public class PhotosA implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<SinglePhoto> photos;
}
