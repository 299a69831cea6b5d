package cn.belrilia.es.enums.sys;

/**
 * 多数据源
 *
 */
public enum DataSourceType {
    /**
     * 主库
     */
    MASTER,
    /**
     * 从库
     */
    SLAVE
}
