/*
 * Resolves this node's network identity. getLocaIp prefers the configured ams.cluster.bind-addr
 * and otherwise uses the first IPv4 address on an active non-loopback interface, falling back to
 * loopback. getLocalIPList does the interface scan, and getClusterPort returns the configured
 * port.
 */
package cn.selrevan.ams.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.selrevan.ams.bootconfig.AmsProperties;
import cn.selrevan.ams.support.exception.AppException;

/**
 * 本机IP工具
 */
public final class AmsIpUtils {

    private AmsIpUtils() {
    }

    /**
     * 本机绑定IP: 配置了 ams.cluster.bind-addr 时取该值, 否则取第一个非回环IPv4地址, 都没有时取回环地址
     */
    public static String getLocaIp() {
        String bindAddr = AmsProperties.getInstance().getCluster().getBindAddr();
        if (AmsUtils.isNotNull(bindAddr)) {
            // Trimmed so that stray whitespace in the configuration does not reach address
            // matching.
            return bindAddr.trim();
        }
        List<String> ipList = getLocalIPList();
        // Interface enumeration order decides which address is first when the host has several.
        return ipList.isEmpty() ? InetAddress.getLoopbackAddress().getHostAddress() : ipList.get(0);
    }

    /**
     * 集群绑定端口: ams.cluster.bind-port, 默认48001
     */
    public static Integer getClusterPort() {
        return AmsProperties.getInstance().getCluster().getBindPort();
    }

    /**
     * 本机所有已启用的非回环网卡上的IPv4地址, 不依赖Spring上下文
     */
    public static List<String> getLocalIPList() {
        List<String> ipList = new ArrayList<>();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Loopback interfaces and those that are down are skipped.
                if (networkInterface.isLoopback() || !networkInterface.isUp()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // IPv6 addresses are ignored.
                    if (address instanceof Inet4Address) {
                        ipList.add(address.getHostAddress());
                    }
                }
            }
        } catch (SocketException e) {
            throw new AppException("获取本机IP地址失败", e);
        }
        return ipList;
    }
}
