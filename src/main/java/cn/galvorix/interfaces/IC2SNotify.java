/*
 * Callbacks for a C2S connection: received packets, connect errors and a connect string.
 */
package cn.galvorix.interfaces;

import cn.galvorix.utils.cmdpacket.CmdPacket;

public interface IC2SNotify {
	void OnC2SReceivedPacket(CmdPacket packet);
	void OnC2SConnectError();
	void OnC2SConnect(String str);
}
