/*
 * A serializable holder of two lists: SinglePhotoB photos and Panoramas entries.
 */
package com.calvaren.data;

import java.io.Serializable;
import java.util.List;

public class Pnps implements Serializable{
    private static final long serialVersionUID = 1L;

    public List<SinglePhotoB> photos;

    public List<Panoramas> panoramas;
}
