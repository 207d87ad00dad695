/*
 * Resolves a host name to an IP string and caches each successful result under "serverip" through
 * SetMgr. The finally block prefers any cached value, so a failed lookup still returns the last
 * good address.
 */
package cn.galvorix.utils;

import cn.galvorix.utils.impl.SetMgr;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class GetInetAddress {
    public static String GetInetAddress(String address) {
        String ip = "";
        try {
            //解析服务器地址并缓存
            ip = InetAddress.getByName(address).getHostAddress();
            if (ip.length() > 0) {
                SetMgr.PutString("serverip", ip);
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } finally {
            //得到缓存的服务地址
            String serverip = SetMgr.GetString("serverip", "");
            // The cached value overrides the fresh lookup whenever one exists, because a
            // successful lookup has just written it.
            if(serverip.length() > 0){
                ip = serverip;
            }
        }
        return ip;
    }
}
