/*
 * Describes a company by id and name, its four administrative area ids, a validity flag and its
 * creation date.
 */
package cn.belrilia.modules.datacentre.model;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 单位基本信息
 */
@Data
public class CompanyBaseInfoModel implements Serializable {

    private Long id;

    private String name;

    private Long provinceId;

    private Long cityId;

    private Long areaId;

    private Long streetId;

    private Boolean isValid;

    private Date createDate;
}
