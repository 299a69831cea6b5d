/*
 * Gives the supervise side a list of company models, and the company ids for an organization's
 * area and level.
 */
package cn.belrilia.modules.datacentre.provider;

import cn.belrilia.modules.datacentre.model.supervise.CompanySuperviseModel;

import java.util.List;

/**
 * 数据中心提供给监管端的单位服务
 */
public interface ICompanyProvideBySuperviseService {

    List<CompanySuperviseModel> listInvalidCid();

    List<Long> listCityLevelCid(Long orgAreaId, Byte orgLevel);
}
