/*
 * Per-company login summary: the company, how many logins it has, and the time of its latest one.
 */
package cn.belrilia.modules.health.entity.sys;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 单位登录统计
 */
@Data
public class SysLoginStat implements Serializable {

    private Long id;

    private Long cid;

    private String companyName;

    private Long loginCount;

    private Date lastLoginDate;
}
