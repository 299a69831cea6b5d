package cn.belrilia.es.entity;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.elasticsearch.annotations.Document;
import org.springframework.data.elasticsearch.annotations.Field;
import org.springframework.data.elasticsearch.annotations.FieldType;

/**
 * @operate 总部客户文档 实体对象(请使用lombok @gatter @setter注解)
 */
@Data
@Document(indexName = "company", createIndex = false)
public class CompanyDoc implements Serializable {

    private static final long serialVersionUID = -982613299701783643L;
    @Id
    private Long id;

    /**
     * The ik_max_word analyzer splits Chinese names into overlapping words for full-text matching.
     * It must be installed on the cluster, or index creation and searches that use it fail.
     */
    @Field(type = FieldType.Text, analyzer = "ik_max_word")
    private String name;

    /**
     * the province id  省级ID
     */
    @Field(type = FieldType.Long)
    private Long provinceId;

    /**
     * the city id      市级ID
     */
    @Field(type = FieldType.Long)
    private Long cityId;

    /**
     * the area id      区县级ID
     */
    @Field(type = FieldType.Long)
    private Long areaId;

    /**
     * the street id    街道级ID
     */
    @Field(type = FieldType.Long)
    private Long streetId;

    /**
     * the load date    加载的时间
     */
    @Field(type = FieldType.Date)
    private Date loadDate;



    /***** self filed *****/


    /**
     * Is the data valid? 数据是否有效
     */
    @Field(type = FieldType.Boolean)
    private Boolean isValid;

    /**
     * Has it been logged in?
     * 判断是否已经被登陆
     */
    @Field(type = FieldType.Boolean)
    private Boolean logined;

    /**
     * Spring Data creates the document through this constructor when reading hits, then fills the
     * fields.
     */
    public CompanyDoc() {
    }
}
