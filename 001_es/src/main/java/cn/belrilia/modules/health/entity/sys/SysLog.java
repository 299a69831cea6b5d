/*
 * One operation or login log row: the user and company, the request, validity and audit fields, a
 * numeric type and source, and a nested SysArea for the place; SysLogTest stores these and reads
 * them back.
 */
package cn.belrilia.modules.health.entity.sys;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 操作日志与登录日志
 */
@Data
public class SysLog implements Serializable {

    private Long id;

    private Long cid;

    private String companyName;

    private String username;

    private String fullname;

    private String title;

    private String remoteIp;

    private String userAgent;

    private String requestUri;

    private String requestMethod;

    private Boolean isValid;

    /**
     * 日志类型
     */
    private Byte type;

    private Long createBy;

    private Date createDate;

    private Long updateBy;

    private Date updateDate;

    private String params;

    /**
     * 日志来源（系统标志）
     */
    private Byte logSource;

    private SysArea sysArea;
}
