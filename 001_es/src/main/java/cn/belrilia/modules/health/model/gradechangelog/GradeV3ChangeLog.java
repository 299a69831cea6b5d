/*
 * Holds one cid's gradeChange and gradeRecChange texts with an id and creation time; the test
 * stores JSON in gradeChange.
 */
package cn.belrilia.modules.health.model.gradechangelog;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 评级V3版本在线迁移的变化数据
 */
@Data
public class GradeV3ChangeLog implements Serializable {

    private Long id;

    private Long cid;

    private String gradeChange;

    private String gradeRecChange;

    private Date createDate;
}
