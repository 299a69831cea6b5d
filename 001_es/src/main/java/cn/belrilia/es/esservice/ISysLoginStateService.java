package cn.belrilia.es.esservice;

import cn.belrilia.modules.health.entity.sys.SysDayLoginStat;
import cn.belrilia.modules.health.entity.sys.SysLoginStat;

import java.util.List;

/**
 * Both methods take the same cids and pFlg pair and differ only in result granularity: one summary
 * or one row per day.
 */
public interface ISysLoginStateService {

    /**
     * 汇总一段时间内的登录情况
     * @param cids cid列表
     * @param pFlg 筛选标志
     */
    List<SysLoginStat> collectSummaryLoginState(List<Long> cids, Byte pFlg);

    /**
     * 汇总每天的登录情况
     * @param cids cid列表
     * @param pFlg 筛选标志
     */
    List<SysDayLoginStat> collectDayLoginState(List<Long> cids, Byte pFlg);
}
