/*
 * Declares no members of its own, so it holds only what IntHolder holds.
 */
package com.zennolor.avc.diga.main.network.dtcp;

import com.zennolor.avc.diga.main.connection.IntHolder;

public class DtcpHandle extends IntHolder {
}
