/*
 * Converts between the SysLog entity and the SysLogsDoc search document in both directions, as a
 * Spring component implementing SysLogConverter. entity2doc flattens the entity's nested SysArea
 * into four top-level region ids through null-guarded helpers, then copies the remaining fields
 * one to one. doc2entity reverses this, rebuilding a SysArea from those four ids. The class holds
 * no fields, so its methods need no call order and one instance can be shared.
 */
package cn.belrilia.es.converter;

import cn.belrilia.es.entity.SysLogsDoc;
import cn.belrilia.modules.health.entity.sys.SysArea;
import cn.belrilia.modules.health.entity.sys.SysLog;

import org.springframework.stereotype.Component;

@Component
public class SysLogConverterImpl implements SysLogConverter {

    @Override
    public SysLogsDoc entity2doc(SysLog para) {
        if ( para == null ) {
            return null;
        }

        SysLogsDoc sysLogsDoc = new SysLogsDoc();

        // The region ids go through helpers because they are read from the nested sysArea, which
        // may be absent. The other fields are direct getter-to-setter copies with no type
        // conversion.
        sysLogsDoc.setProvinceId( paraSysAreaProvinceId( para ) );
        sysLogsDoc.setCityId( paraSysAreaCityId( para ) );
        sysLogsDoc.setAreaId( paraSysAreaAreaId( para ) );
        sysLogsDoc.setStreetId( paraSysAreaStreetId( para ) );
        sysLogsDoc.setId( para.getId() );
        sysLogsDoc.setCid( para.getCid() );
        sysLogsDoc.setCompanyName( para.getCompanyName() );
        sysLogsDoc.setUsername( para.getUsername() );
        sysLogsDoc.setFullname( para.getFullname() );
        sysLogsDoc.setTitle( para.getTitle() );
        sysLogsDoc.setRemoteIp( para.getRemoteIp() );
        sysLogsDoc.setUserAgent( para.getUserAgent() );
        sysLogsDoc.setRequestUri( para.getRequestUri() );
        sysLogsDoc.setRequestMethod( para.getRequestMethod() );
        sysLogsDoc.setIsValid( para.getIsValid() );
        sysLogsDoc.setType( para.getType() );
        sysLogsDoc.setCreateBy( para.getCreateBy() );
        sysLogsDoc.setCreateDate( para.getCreateDate() );
        sysLogsDoc.setUpdateBy( para.getUpdateBy() );
        sysLogsDoc.setUpdateDate( para.getUpdateDate() );
        sysLogsDoc.setParams( para.getParams() );
        sysLogsDoc.setLogSource( para.getLogSource()
    );

        return sysLogsDoc;
    }

    @Override
    public SysLog doc2entity(SysLogsDoc para) {
        if ( para == null ) {
            return null;
        }

        SysLog sysLog = new SysLog();

        sysLog.setSysArea( sysLogsDocToSysArea( para ) );
        sysLog.setId( para.getId() );
        sysLog.setCid( para.getCid() );
        sysLog.setUsername( para.getUsername() );
        sysLog.setCompanyName( para.getCompanyName() );
        sysLog.setFullname( para.getFullname() );
        sysLog.setTitle( para.getTitle() );
        sysLog.setRemoteIp( para.getRemoteIp() );
        sysLog.setUserAgent( para.getUserAgent() );
        sysLog.setRequestUri( para.getRequestUri() );
        sysLog.setRequestMethod( para.getRequestMethod() );
        sysLog.setIsValid( para.getIsValid() );
        sysLog.setType( para.getType() );
        sysLog.setCreateBy( para.getCreateBy() );
        sysLog.setCreateDate( para.getCreateDate() );
        sysLog.setUpdateBy( para.getUpdateBy() );
        sysLog.setUpdateDate( para.getUpdateDate() );
        sysLog.setParams( para.getParams() );
        sysLog.setLogSource( para.getLogSource()
    );

        return sysLog;
    }

    /**
     * Walks sysLog, then sysArea, then provinceId, and returns null at the first null link. For
     * example, a log whose sysArea is null gives null instead of a NullPointerException. The three
     * helpers below follow the same pattern for their own ids.
     */
    private Long paraSysAreaProvinceId(SysLog sysLog) {
        if ( sysLog == null ) {
            return null;
        }
        SysArea sysArea = sysLog.getSysArea();
        if ( sysArea == null ) {
            return null;
        }
        Long provinceId = sysArea.getProvinceId();
        if ( provinceId == null ) {
            return null;
        }
        return provinceId;
    }

    private Long paraSysAreaCityId(SysLog sysLog) {
        if ( sysLog == null ) {
            return null;
        }
        SysArea sysArea = sysLog.getSysArea();
        if ( sysArea == null ) {
            return null;
        }
        Long cityId = sysArea.getCityId();
        if ( cityId == null ) {
            return null;
        }
        return cityId;
    }

    private Long paraSysAreaAreaId(SysLog sysLog) {
        if ( sysLog == null ) {
            return null;
        }
        SysArea sysArea = sysLog.getSysArea();
        if ( sysArea == null ) {
            return null;
        }
        Long areaId = sysArea.getAreaId();
        if ( areaId == null ) {
            return null;
        }
        return areaId;
    }

    private Long paraSysAreaStreetId(SysLog sysLog) {
        if ( sysLog == null ) {
            return null;
        }
        SysArea sysArea = sysLog.getSysArea();
        if ( sysArea == null ) {
            return null;
        }
        Long streetId = sysArea.getStreetId();
        if ( streetId == null ) {
            return null;
        }
        return streetId;
    }

    /**
     * Returns null only when the document itself is null, which doc2entity has already ruled out,
     * so there the result is never null. It is protected, so a subclass can override how the area
     * is rebuilt.
     */
    protected SysArea sysLogsDocToSysArea(SysLogsDoc sysLogsDoc) {
        if ( sysLogsDoc == null ) {
            return null;
        }

        SysArea sysArea = new SysArea();

        sysArea.setProvinceId( sysLogsDoc.getProvinceId() );
        sysArea.setCityId( sysLogsDoc.getCityId() );
        sysArea.setAreaId( sysLogsDoc.getAreaId() );
        sysArea.setStreetId( sysLogsDoc.getStreetId() );

        return sysArea;
    }
}
