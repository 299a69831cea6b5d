/*
 * Carries one request log entry with company, user, client, request, source, duration and time;
 * the test stores entries directly and through the Redis queue.
 */
package cn.belrilia.common.util.loges;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 请求日志
 */
@Data
public class SysRequestLog implements Serializable {

    private Long cid;

    private String companyName;

    private String username;

    private String fullname;

    private String remoteIp;

    private String userAgent;

    private String requestUri;

    private String requestMethod;

    private String params;

    private Byte logSource;

    /**
     * 请求耗时（毫秒）
     */
    private Long consumesTime;

    private Date operateDate;
}
