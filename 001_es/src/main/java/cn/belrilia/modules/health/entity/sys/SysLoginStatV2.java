/*
 * Login counts grouped by system flag, year, belong type, area and creator; each row carries one
 * total.
 */
package cn.belrilia.modules.health.entity.sys;

import java.io.Serializable;

import lombok.Data;

/**
 * 按系统、年度和地区汇总的登录次数
 */
@Data
public class SysLoginStatV2 implements Serializable {

    private Integer systemFlag;

    private Integer years;

    private Integer belongType;

    private Long areaId;

    private Long createBy;

    private Long loginCount;
}
