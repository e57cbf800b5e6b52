/*
 * Offers two static file-transfer entry points, download and upload, and each of them logs an info
 * message and returns the running JVM's os.name system property as its result.
 */
package cn.selrevan.ams.store.tftclient;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TFTClient {
    private static final Logger logger = LoggerFactory.getLogger(TFTClient.class);

    public static String tftDownLoad(String iHostNo,String sSrvFileName,String sClientFileName,String ddr) throws Exception{
        logger.info("下载文件");
        // The value returned is the operating system name that the JVM reports under the os.name
        // key.
        Properties props = System.getProperties();        //获得系统属性集
        String sysType = (String)props.get("os.name");    //操作系统名称
        return sysType;
    }

    public static String tftUp(String iHostNo,String sSrvFileName,String sClientFileName,String ddr)throws Exception{
        logger.info("上传文件");
        Properties props = System.getProperties();        //获得系统属性集
        String sysType = (String)props.get("os.name");    //操作系统名称
        return sysType;
    }
}
