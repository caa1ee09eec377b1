/*
 * A serializable holder of one url string.
 */
package com.calvaren.data;

import java.io.Serializable;

public class PhotosRentals implements Serializable {
    private static final long serialVersionUID = 1L;

    public String url;
}
