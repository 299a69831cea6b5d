package cn.belrilia.es.esservice;

import cn.belrilia.modules.health.entity.sys.SysArea;
import cn.belrilia.modules.health.entity.sys.SysLog;
import cn.belrilia.modules.health.entity.sys.SysLoginStat;
import cn.belrilia.modules.health.entity.sys.SysLoginStatV2;
import cn.belrilia.modules.health.model.syslog.SysLogSearchParam;

import com.github.pagehelper.PageInfo;

import java.util.List;

public interface ISysLoginLogEsService {

    void addLog(SysLog log);

    /**
     * Both input and result are Long cid lists, so the result can be compared against the input.
     */
    List<Long> getLoginedCidList(List<Long> cids);

    List<Long> getInvalidCidList();

    List<Long> getLevelCidList(Long orgAreaId, Byte orgLevel);

    SysLog getById(Long id);

    /**
     * 查询指定数据的登录人数和次数
     * @param sysLogSearchParam 查询条件参数
     * @param pageNum 当前页
     * @param pageSize 页记录数
     * @return 登录记录
     */
    PageInfo<SysLoginStat> queryLoginNum(SysLogSearchParam sysLogSearchParam, int pageNum, int pageSize);

    /**
     * 收集登录时没有地址的登录日志信息
     * @return SysLoginStatV2类型list
     */
    List<SysLoginStatV2> collectAreaIsNullLog();

    /**
     * logSource and createBy are the pair that collectAreaIsNullLog reports (systemFlag, createBy);
     * they are boxed types, so either one may be null.
     */
    void updateAreaIsNullLog(Byte logSource, Long createBy, SysArea sysArea);
}
