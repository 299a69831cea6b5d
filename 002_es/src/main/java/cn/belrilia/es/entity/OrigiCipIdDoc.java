/*
 * Maps one original data string to its digital-signature value in the curr_origi_cip_id index,
 * using the original string itself as the document id, so each original value has at most one
 * document. The two Boolean flags track whether signing and id conversion succeeded, and
 * updateDate records when signing happened. The ids set has no @Field, so it is still written but
 * gets no explicit mapping type.
 */
package cn.belrilia.es.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.elasticsearch.annotations.Document;
import org.springframework.data.elasticsearch.annotations.Field;
import org.springframework.data.elasticsearch.annotations.FieldType;

/**
 * @operate 原始数据和数字签名的对应关系
 */
@Data
@Document(indexName = "curr_origi_cip_id")
public class OrigiCipIdDoc implements Serializable {
    /**
     * Kept stable so serialized instances of this class stay readable.
     */
    private static final long serialVersionUID = -982613299701783643L;

    /**
     * 原始数据
     */
    @Id
    private String orgiData;

    /**
     * <p>
     * keyword -> ignoreAbove -> 指定分词字符长度，大于该长度的就不参与分词索引
     * keyword类型的字段只能通过精确值搜索到
     * </p>
     * <p>
     * 加密后的数字签名数据
     * </p>
     */
    @Field(type = FieldType.Keyword, ignoreAbove = 256)
    private String cipData;

    /**
     * <p>
     * 原始数据进行数字签名处理后的时间
     * </p>
     */
    @Field(type = FieldType.Date)
    private Date updateDate;

    /**
     * 数字签名是否成功
     */
    @Field(type = FieldType.Boolean)
    private Boolean cipConvtSuccFlag;

    /**
     * 是否已经成功进行ID转换
     */
    @Field(type = FieldType.Boolean)
    private Boolean isIdConverted;

    /**
     * 对ids数据处理
     */
    private Set<String> ids;

    /**
     * Public no-argument constructor that Spring Data can use to build instances when reading
     * documents back.
     */
    public OrigiCipIdDoc() {
    }
}
