/*
 * Filters for the log search: an area id and its level, a keyword, source, type, a date range and
 * two switches; SysLogTest leaves unused ones null.
 */
package cn.belrilia.modules.health.model.syslog;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 日志查询条件
 */
@Data
public class SysLogSearchParam implements Serializable {

    private Long areaId;

    /**
     * 查询机构的区划级别
     */
    private Byte areaLevel;

    /**
     * 是否只看本级
     */
    private Integer showThisLevel;

    private String searchKey;

    private Integer logSource;

    private Byte type;

    private Date start;

    private Date end;

    /**
     * 只查询未登录的单位
     */
    private Boolean noLogin;
}
