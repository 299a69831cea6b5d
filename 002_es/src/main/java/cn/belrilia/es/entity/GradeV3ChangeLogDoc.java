/*
 * Holds one customer's grade migration change record in the gradev3_changelog_doc Elasticsearch
 * index, with Lombok @Data supplying accessors, equals, hashCode and toString. The grade and
 * grade-record changes are stored as JSON strings in analyzed ik_max_word text fields, so they can
 * be searched by terms, not matched as exact strings.
 */
package cn.belrilia.es.entity;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.elasticsearch.annotations.Document;
import org.springframework.data.elasticsearch.annotations.Field;
import org.springframework.data.elasticsearch.annotations.FieldType;

/**
 * @operate 评级V3版本在线迁移的变化数据的内容实体
 */
@Data
@Document(indexName = "gradev3_changelog_doc")
public class GradeV3ChangeLogDoc implements Serializable {

    /**
     * Same value as the other entity classes; it only needs to stay stable for serialized forms of
     * this class.
     */
    private static final long serialVersionUID = -982613299701783643L;

    /**
     * Becomes the Elasticsearch document id, so saving with an existing id replaces that record.
     */
    @Id
    private Long id;

    /**
     * the customer id - 客户id
     */
    @Field(type = FieldType.Long)
    private Long cid;

    /**
     * grade Change Information - 评级变化json串
     */
    @Field(type = FieldType.Text, analyzer = "ik_max_word")
    private String gradeChange;

    /**
     * grade record Change Information - 评级记录变化json串
     */
    @Field(type = FieldType.Text, analyzer = "ik_max_word")
    private String gradeRecChange;

    /**
     * create date - 迁移记录的插入时间
     */
    @Field(type = FieldType.Date)
    private Date createDate;

    public GradeV3ChangeLogDoc() {
    }
}
