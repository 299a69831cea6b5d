/*
 * Holds one page error report: who hit it and from where, the request, when it happened, and the
 * error's type and text.
 */
package cn.belrilia.common.util.loges;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 页面错误日志
 */
@Data
public class SysPageErrorLog implements Serializable {

    private Long cid;

    private String username;

    private String fullname;

    private String remoteIp;

    private String userAgent;

    private String requestUrl;

    private String requestMethod;

    private String params;

    private Byte logSource;

    private Date operateDate;

    private String errorType;

    private String errorContent;
}
