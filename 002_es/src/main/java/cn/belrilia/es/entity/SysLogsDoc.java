/*
 * Maps an operation log into Elasticsearch. Company, user names and title are analyzed with the
 * ik_max_word tokenizer for word search, while ip, uri and method are keywords matched whole.
 * SysLoginLogsDoc reuses every field.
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
 * @operate 操作日志文档
 */
@Data
@Document(indexName = "sys_logs_doc")
public class SysLogsDoc implements Serializable {

    private static final long serialVersionUID = -982613299701783643L;

    /**
     * Numeric id, unlike SysRequestLogDoc, whose id is a string.
     */
    @Id
    private Long id;

    @Field(type = FieldType.Long)
    private Long cid;

    @Field(type = FieldType.Text, analyzer = "ik_max_word")
    private String companyName;

    @Field(type = FieldType.Text, analyzer = "ik_max_word")
    private String username;

    @Field(type = FieldType.Text, analyzer = "ik_max_word")
    private String fullname;

    @Field(type = FieldType.Text, analyzer = "ik_max_word")
    private String title;

    /**
     * Keyword, so a search must match the whole address rather than tokens of it.
     */
    @Field(type = FieldType.Keyword)
    private String remoteIp;

    @Field(type = FieldType.Text)
    private String userAgent;

    @Field(type = FieldType.Keyword)
    private String requestUri;

    @Field(type = FieldType.Keyword)
    private String requestMethod;

    @Field(type = FieldType.Boolean)
    private Boolean isValid;

    /**
     * The Byte value is indexed as an integer field.
     */
    @Field(type = FieldType.Integer)
    private Byte type;

    @Field(type = FieldType.Long)
    private Long createBy;

    @Field(type = FieldType.Date)
    private Date createDate;

    @Field(type = FieldType.Long)
    private Long updateBy;

    @Field(type = FieldType.Date)
    private Date updateDate;

    @Field(type = FieldType.Text)
    private String params;

    /**
     * the system the log comes from - 日志来源
     */
    @Field(type = FieldType.Integer)
    private Byte logSource;

    /**
     * The four area levels sit at the top level here, whereas SysLog nests them in a SysArea.
     */
    @Field(type = FieldType.Long)
    private Long provinceId;

    @Field(type = FieldType.Long)
    private Long cityId;

    @Field(type = FieldType.Long)
    private Long areaId;

    @Field(type = FieldType.Long)
    private Long streetId;

    public SysLogsDoc() {
    }
}
