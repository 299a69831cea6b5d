/*
 * Declares one operation that adds SysRequestLog entries as a list.
 */
package cn.belrilia.es.esservice;

import cn.belrilia.common.util.loges.SysRequestLog;

import java.util.List;

public interface ISysRequestLogEsService {

    void batchAdd(List<SysRequestLog> logs);
}
