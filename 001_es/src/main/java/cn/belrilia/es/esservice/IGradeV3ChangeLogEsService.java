/*
 * Declares how GradeV3ChangeLog records are added, one at a time through addChangeLog or as a list
 * through batchAddChangeLog.
 */
package cn.belrilia.es.esservice;

import cn.belrilia.modules.health.model.gradechangelog.GradeV3ChangeLog;

import java.util.List;

public interface IGradeV3ChangeLogEsService {

    void addChangeLog(GradeV3ChangeLog changeLog);

    void batchAddChangeLog(List<GradeV3ChangeLog> list);
}
