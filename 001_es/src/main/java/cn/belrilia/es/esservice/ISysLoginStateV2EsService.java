/*
 * Declares one query that returns SysLoginStatV2 rows narrowed by system flag, year, belong type,
 * and included and excluded cid lists.
 */
package cn.belrilia.es.esservice;

import cn.belrilia.modules.health.entity.sys.SysLoginStatV2;

import java.util.List;

public interface ISysLoginStateV2EsService {

    /**
     * 汇总一段时间内的登录情况
     */
    List<SysLoginStatV2> collectSummaryLoginState(Integer systemFlag, Integer year, Integer belongType, List<Long> inCidList, List<Long> notinCidList);

}
