/*
 * Serializable data holder that pairs an orgiData string with a cipData string and adds an update
 * date and two Boolean flags; Lombok @Data generates its accessors, equals, hashCode and toString.
 */
package cn.belrilia.es.model;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

@Data
public class OrigiCipIdModel implements Serializable{

    private String orgiData;
    private String cipData;
    private Date updateDate;
    private Boolean cipConvtSuccFlag;
    private Boolean isIdConverted;

    /**
     * None of the four constructors sets updateDate or isIdConverted, so both start null.
     */
    public OrigiCipIdModel() {
    }

    public OrigiCipIdModel(String orgiData) {
        this.orgiData = orgiData;
    }

    public OrigiCipIdModel(String orgiData, String cipData) {
        this.orgiData = orgiData;
        this.cipData = cipData;
    }

    public OrigiCipIdModel(String orgiData, String cipData, Boolean cipConvtSuccFlag) {
        this.orgiData = orgiData;
        this.cipData = cipData;
        this.cipConvtSuccFlag = cipConvtSuccFlag;
    }
}
