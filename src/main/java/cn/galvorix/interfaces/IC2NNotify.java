/*
 * Callbacks for a C2N connection: received command packets and connect errors.
 */
package cn.galvorix.interfaces;

import cn.galvorix.utils.cmdpacket.CmdPacket;

public interface IC2NNotify {
    void OnC2NReceivedPacket(CmdPacket packet);
    void OnC2NConnectError();
}
