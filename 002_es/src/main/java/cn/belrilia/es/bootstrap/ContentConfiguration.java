/*
 * Defines shared beans: a Snowflake id generator, a RedisClient wrapping the injected
 * RedissonClient, and the primary ThreadPoolTaskExecutor. The executor's sizes, name prefix and
 * keep-alive come from TaskExecutorProperties, bound under the taskexecutor prefix. The executor
 * is initialized before it is returned, and tasks it rejects are logged and dropped rather than
 * thrown back to the caller.
 */
package cn.belrilia.es.bootstrap;

import cn.belrilia.common.framework.redis.RedisClient;
import cn.hutool.core.lang.Snowflake;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.redisson.api.RedissonClient;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Slf4j
@Configuration
@RequiredArgsConstructor
@EnableConfigurationProperties(TaskExecutorProperties.class)
public class ContentConfiguration extends BaseConfiguration {
    @Bean
    public Snowflake getSnowflake() {

        return new Snowflake();
    }

    @Bean
    public RedisClient redisClient(RedissonClient redissonClient) {

        return new RedisClient(redissonClient);
    }

    @Primary
    @Bean
    public ThreadPoolTaskExecutor threadPoolTaskExecutor(TaskExecutorProperties taskExecutorProperties){

        log.info("配置通用 ThreadPoolTaskExecutor： {}",taskExecutorProperties.getThreadNamePrefix());
        ThreadPoolTaskExecutor taskExecutor = new ThreadPoolTaskExecutor();
        taskExecutor.setThreadNamePrefix(taskExecutorProperties.getThreadNamePrefix());
        taskExecutor.setCorePoolSize(taskExecutorProperties.getCore_pool_size());
        taskExecutor.setMaxPoolSize(taskExecutorProperties.getMax_pool_size());
        taskExecutor.setQueueCapacity(taskExecutorProperties.getQueue_capacity());
        taskExecutor.setKeepAliveSeconds(taskExecutorProperties.getKeep_alive_seconds());
        // With this handler, submitting to a full pool returns normally and the task is silently
        // never run, instead of the caller getting a RejectedExecutionException.
        taskExecutor.setRejectedExecutionHandler((r, executor) -> {
            log.error("线程池已满，无法执行新任务，任务丢弃");
        });
        // Builds the underlying pool from the settings above, so every setter must run before this
        // call.
        taskExecutor.initialize();
        return taskExecutor;
    }
}
