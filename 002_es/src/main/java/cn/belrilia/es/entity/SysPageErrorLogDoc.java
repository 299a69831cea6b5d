/*
 * Maps a page error log into its own index: user names are searchable by word, ip, uri, method and
 * error type are matched whole, and error text and params are full text.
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
 * @operate 页面错误日志文档
 */
@Data
@Document(indexName = "sys_page_error_log_doc")
public class SysPageErrorLogDoc implements Serializable {

    private static final long serialVersionUID = -982613299701783643L;

    @Id
    private Long id;

    @Field(type = FieldType.Long)
    private Long cid;

    @Field(type = FieldType.Text, analyzer = "ik_max_word")
    private String username;

    @Field(type = FieldType.Text, analyzer = "ik_max_word")
    private String fullname;

    @Field(type = FieldType.Keyword)
    private String remoteIp;

    @Field(type = FieldType.Text)
    private String userAgent;

    /**
     * Named requestUri although SysPageErrorLog calls it requestUrl; RequestAndPageErrorLogTest
     * expects the URL to arrive here.
     */
    @Field(type = FieldType.Keyword)
    private String requestUri;

    @Field(type = FieldType.Keyword)
    private String requestMethod;

    @Field(type = FieldType.Text)
    private String params;

    @Field(type = FieldType.Integer)
    private Byte logSource;

    @Field(type = FieldType.Date)
    private Date operateDate;

    /**
     * Keyword, so filters match the exact error type.
     */
    @Field(type = FieldType.Keyword)
    private String errorType;

    @Field(type = FieldType.Text)
    private String errorContent;

    public SysPageErrorLogDoc() {
    }
}
