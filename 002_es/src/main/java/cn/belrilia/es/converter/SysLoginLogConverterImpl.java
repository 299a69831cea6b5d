/*
 * Implements SysLoginLogConverter as a Spring component, copying a SysLog into a SysLoginLogsDoc
 * and back field by field. Going to the document, four null-tolerant helpers pull the province,
 * city, area and street ids out of the entity's nested SysArea. Coming back,
 * sysLoginLogsDocToSysArea packs them into a fresh SysArea. The interface's list methods call
 * these two methods once per element.
 */
package cn.belrilia.es.converter;

import cn.belrilia.es.entity.SysLoginLogsDoc;
import cn.belrilia.modules.health.entity.sys.SysArea;
import cn.belrilia.modules.health.entity.sys.SysLog;

import org.springframework.stereotype.Component;

@Component
public class SysLoginLogConverterImpl implements SysLoginLogConverter {

    @Override
    public SysLoginLogsDoc entity2doc(SysLog para) {
        if ( para == null ) {
            return null;
        }

        SysLoginLogsDoc sysLoginLogsDoc = new SysLoginLogsDoc();

        // A SysLog without a SysArea is accepted: each helper then returns null, so the document
        // simply carries no region ids.
        sysLoginLogsDoc.setProvinceId( paraSysAreaProvinceId( para ) );
        sysLoginLogsDoc.setCityId( paraSysAreaCityId( para ) );
        sysLoginLogsDoc.setAreaId( paraSysAreaAreaId( para ) );
        sysLoginLogsDoc.setStreetId( paraSysAreaStreetId( para ) );
        sysLoginLogsDoc.setId( para.getId() );
        sysLoginLogsDoc.setCid( para.getCid() );
        sysLoginLogsDoc.setCompanyName( para.getCompanyName() );
        sysLoginLogsDoc.setUsername( para.getUsername() );
        sysLoginLogsDoc.setFullname( para.getFullname() );
        sysLoginLogsDoc.setTitle( para.getTitle() );
        sysLoginLogsDoc.setRemoteIp( para.getRemoteIp() );
        sysLoginLogsDoc.setUserAgent( para.getUserAgent() );
        sysLoginLogsDoc.setRequestUri( para.getRequestUri() );
        sysLoginLogsDoc.setRequestMethod( para.getRequestMethod() );
        sysLoginLogsDoc.setIsValid( para.getIsValid() );
        sysLoginLogsDoc.setType( para.getType() );
        sysLoginLogsDoc.setCreateBy( para.getCreateBy() );
        sysLoginLogsDoc.setCreateDate( para.getCreateDate() );
        sysLoginLogsDoc.setUpdateBy( para.getUpdateBy() );
        sysLoginLogsDoc.setUpdateDate( para.getUpdateDate() );
        sysLoginLogsDoc.setParams( para.getParams() );
        sysLoginLogsDoc.setLogSource( para.getLogSource()
    );

        return sysLoginLogsDoc;
    }

    @Override
    public SysLog doc2entity(SysLoginLogsDoc para) {
        if ( para == null ) {
            return null;
        }

        SysLog sysLog = new SysLog();

        sysLog.setSysArea( sysLoginLogsDocToSysArea( para ) );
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
     * Returns null when the log, its sysArea, or the provinceId itself is null. For a log whose
     * sysArea has provinceId 11, the result is 11. The city, area and street helpers below repeat
     * this chain for their own id.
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
     * Creates a new SysArea on every call, so the result is non-null for any non-null document.
     * Ids that are null on the document stay null in the area.
     */
    protected SysArea sysLoginLogsDocToSysArea(SysLoginLogsDoc sysLoginLogsDoc) {
        if ( sysLoginLogsDoc == null ) {
            return null;
        }

        SysArea sysArea = new SysArea();

        sysArea.setProvinceId( sysLoginLogsDoc.getProvinceId() );
        sysArea.setCityId( sysLoginLogsDoc.getCityId() );
        sysArea.setAreaId( sysLoginLogsDoc.getAreaId() );
        sysArea.setStreetId( sysLoginLogsDoc.getStreetId() );

        return sysArea;
    }
}
