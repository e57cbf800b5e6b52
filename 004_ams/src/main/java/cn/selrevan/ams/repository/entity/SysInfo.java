/*
 * Mutable row bean for the single system information record with id 1. It holds identifiers and
 * names, the channel code, the current, previous and next trade dates, a status, and how the trade
 * date is taken. SysInfoDAO loads it by that key and caches it, copying sysId into
 * SysBaseDefine.SYS_ID.
 */
package cn.selrevan.ams.repository.entity;

import java.io.Serializable;

/**
 * 系统信息(sys_info), 仅一条记录(id=1)
 */
public class SysInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 主键 */
    private Integer id;

    /** 系统编号 */
    private String sysId;

    /** 系统简称 */
    private String sysShort;

    /** 系统全称 */
    private String sysName;

    /** 渠道代码 */
    private String channelId;

    /** 交易日期 yyyyMMdd */
    private String busiDate;

    /** 上交易日 */
    private String lbatDate;

    /** 下交易日 */
    private String nbatDate;

    /** 系统状态 */
    private String status;

    /** 交易日期取值方式 */
    private String inspType;

    public Integer getId() {
        return id;
    }

    /**
     * id is the key saveOrUpdateByPrimaryKey reads: null or 0 inserts, and any other value updates
     * the non-null columns.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public String getSysId() {
        return sysId;
    }

    /**
     * Changing sysId on a loaded object does not touch SysBaseDefine.SYS_ID; that copy is
     * refreshed by SysInfoDAO.updateCacheSysInfo.
     */
    public void setSysId(String sysId) {
        this.sysId = sysId;
    }

    public String getSysShort() {
        return sysShort;
    }

    public void setSysShort(String sysShort) {
        this.sysShort = sysShort;
    }

    public String getSysName() {
        return sysName;
    }

    public void setSysName(String sysName) {
        this.sysName = sysName;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getBusiDate() {
        return busiDate;
    }

    /**
     * Trade dates are plain yyyyMMdd strings, so when all are eight digits they sort in date order
     * as text.
     */
    public void setBusiDate(String busiDate) {
        this.busiDate = busiDate;
    }

    public String getLbatDate() {
        return lbatDate;
    }

    public void setLbatDate(String lbatDate) {
        this.lbatDate = lbatDate;
    }

    public String getNbatDate() {
        return nbatDate;
    }

    public void setNbatDate(String nbatDate) {
        this.nbatDate = nbatDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getInspType() {
        return inspType;
    }

    public void setInspType(String inspType) {
        this.inspType = inspType;
    }

    @Override
    public String toString() {
        // Prints every field, with null ones shown as null.
        return "SysInfo [" +
            "id=" + id +
            ", sysId=" + sysId +
            ", sysShort=" + sysShort +
            ", sysName=" + sysName +
            ", channelId=" + channelId +
            ", busiDate=" + busiDate +
            ", lbatDate=" + lbatDate +
            ", nbatDate=" + nbatDate +
            ", status=" + status +
            ", inspType=" + inspType +
            "]";
    }
}
