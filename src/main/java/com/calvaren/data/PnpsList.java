/*
 * A serializable wrapper holding one Pnps object in the field pnps.
 */
package com.calvaren.data;

import java.io.Serializable;

public class PnpsList implements Serializable {
    private static final long serialVersionUID = 1L;

    public Pnps pnps;
}
