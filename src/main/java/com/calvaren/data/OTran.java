/*
 * Wraps one trans string; OTrans.o_tran holds a list of these.
 */
package com.calvaren.data;

public class OTran {

    public String trans;
}
