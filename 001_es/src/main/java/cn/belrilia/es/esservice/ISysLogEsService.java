/*
 * Declares operations on SysLog entries: adding one, paging them with a SysLogSearchParam plus
 * separate pageNum and pageSize, and fetching one by id.
 */
package cn.belrilia.es.esservice;

import cn.belrilia.modules.health.entity.sys.SysLog;
import cn.belrilia.modules.health.model.syslog.SysLogSearchParam;

import com.github.pagehelper.PageInfo;

public interface ISysLogEsService {
    void addLog(SysLog log);

    PageInfo<SysLog> pageListByAreaId(SysLogSearchParam sysLogSearchParam, int pageNum, int pageSize);

    SysLog getById(Long id);
}
