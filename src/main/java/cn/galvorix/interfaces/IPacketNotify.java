/*
 * Callback through which a received CmdPacket reaches its listener.
 */
package cn.galvorix.interfaces;

import cn.galvorix.utils.cmdpacket.CmdPacket;

/**
 * 网络接口
 */
public interface IPacketNotify {

	public void OnC2SReceivedPacket(CmdPacket packet);
}
