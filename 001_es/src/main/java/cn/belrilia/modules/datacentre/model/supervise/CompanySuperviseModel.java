/*
 * Adds supervise-side hide and delete flags to the base company fields; equals and hashCode
 * include the inherited fields.
 */
package cn.belrilia.modules.datacentre.model.supervise;

import cn.belrilia.modules.datacentre.model.CompanyBaseInfoModel;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 监管端的单位信息
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CompanySuperviseModel extends CompanyBaseInfoModel {

    private Boolean superviseIsHide;

    private Boolean superviseIsDel;
}
