/*
 * Declares one operation that adds a single SysPageErrorLog.
 */
package cn.belrilia.es.esservice;

import cn.belrilia.common.util.loges.SysPageErrorLog;

public interface ISysPageErrorLogEsService {

    void add(SysPageErrorLog log);
}
