/*
 * Holds the thread-pool settings bound from the taskexecutor prefix, which ContentConfiguration
 * applies to its executor; any int left unset stays 0.
 */
package cn.belrilia.es.bootstrap;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * @Description 线程池配置类
 **/
@Data
@ConfigurationProperties(value = "taskexecutor")
public class TaskExecutorProperties {

    private String threadNamePrefix;

    private int core_pool_size;

    private int max_pool_size;

    private int queue_capacity;

    private int keep_alive_seconds;
}
