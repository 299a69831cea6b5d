/*
 * Serializable query parameters holding lists of orgiData and cipData values, a start id and two
 * Boolean flags, with Lombok-generated accessors.
 */
package cn.belrilia.es.model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class OrigiCipIdParamModel implements Serializable{

    private List<String> orgiDatas;
    private List<String> cipDatas;
    private String startId;
    private Boolean cipSuccFlag;
    private Boolean isIdConverted;
}
