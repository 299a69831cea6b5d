/*
 * Holds the four administrative level ids of a place; any of them may be null, as SysLogTest
 * shows.
 */
package cn.belrilia.modules.health.entity.sys;

import java.io.Serializable;

import lombok.Data;

/**
 * 行政区划：省、市、区县、街道
 */
@Data
public class SysArea implements Serializable {

    private Long provinceId;

    private Long cityId;

    private Long areaId;

    private Long streetId;
}
