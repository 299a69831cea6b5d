/*
 * Declares operations to store operation log records, one at a time or as a list, and to query
 * them into a PageHelper PageInfo page of list views.
 */
package cn.belrilia.es.esservice;

import cn.belrilia.modules.datacentre.model.log.SysOperLog;
import cn.belrilia.modules.datacentre.model.log.SysOperLogListParam;
import cn.belrilia.modules.datacentre.model.log.SysOperLogListVo;

import com.github.pagehelper.PageInfo;

import java.util.List;

public interface ISysOperLogEsService {

  void addOperLog(SysOperLog sysOperLog);

  void batchAddOperLog(List<SysOperLog> sysOperLogs);

  /**
   * Results come back wrapped in PageInfo, which carries paging details alongside the rows.
   */
  PageInfo<SysOperLogListVo> selectOperLogList(SysOperLogListParam sysOperLogForm);
}
