/*
 * Wraps the list of OTran entries that ODetails holds as o_trans.
 */
package com.calvaren.data;

import java.util.List;

public class OTrans {

    public List<OTran> o_tran;
}
