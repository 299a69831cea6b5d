/*
 * Moves request logs from a Redis blocking queue into Elasticsearch in batches. When
 * LogProperties.ENABLED is set, init opens the queue and starts consumeLogs on the shared
 * executor. The loop polls with a 1 s timeout, adds each log to currentBatch and, once the batch
 * reaches LogProperties.BATCH_SIZE, sends a copy to sysRequestLogEsService.batchAdd and clears it.
 * On shutdown, destroy flushes under the same lock, clears running and shuts the executor down.
 * The loop then flushes whatever arrived after that.
 */
package cn.belrilia.es.bootstrap;

import cn.belrilia.common.util.loges.LogProperties;
import cn.belrilia.common.util.loges.SysRequestLog;
import cn.belrilia.es.esservice.ISysRequestLogEsService;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

import org.redisson.api.RBlockingQueue;
import org.redisson.api.RedissonClient;
import org.redisson.client.RedisException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class LogQueueConsumer {

    @Autowired
    private RedissonClient redissonClient;
    @Autowired
    private ISysRequestLogEsService sysRequestLogEsService;
    private LogProperties logProperties;
    @Autowired
    private ThreadPoolTaskExecutor taskExecutor;
    /**
     * Volatile so that destroy's write, made on another thread, is seen at the loop's next check.
     */
    private volatile boolean running = true;

    /**
     * Left null when logging is switched off, in which case consumeLogs is never started.
     */
    private RBlockingQueue<SysRequestLog> logQueue;

    private static final int POLL_TIMEOUT_SECONDS = 1;

    @PostConstruct
    public void init() {
        if(LogProperties.ENABLED) {// 全局开关
            // 初始化 RBlockingQueue
            logQueue = redissonClient.getBlockingQueue("redisESLogQueue：" + LogProperties.QUEUE_NAME);
            // The consumer holds one pool thread for as long as running stays true.
            taskExecutor.submit(this::consumeLogs);
        }
    }

    private void consumeLogs() {
        // Counts consecutive Redis failures and drives the back-off below.
        int retryCount = 0;
        while (running) {  // 主循环条件
            if (Thread.currentThread().isInterrupted()) {
                break;
            }
            try {
                // The 1 s timeout bounds how long a change to running goes unseen.
                SysRequestLog requestLog = logQueue.poll(POLL_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                // Reset after any poll that did not throw, including a timeout that returned null.
                retryCount = 0;
                if(requestLog != null) {
                    synchronized (currentBatch) {
                        currentBatch.add(requestLog);
                        // Add and flush share one lock, so destroy can never flush a half-updated
                        // list; the batch is cleared whatever flushBatch returns.
                        if (currentBatch.size() >= LogProperties.BATCH_SIZE) {
                            flushBatch(currentBatch);
                            currentBatch.clear();
                        }
                    }
                }

            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared, so the executor
                // can still see it.
                Thread.currentThread().interrupt();
                break; //中断直接退出循环

            }catch (RedisException e) {
                retryCount++;
                // The wait grows by 5 s per consecutive failure and caps at 30 s: a first failure
                // waits 5000 ms, a third 15000 ms, and a sixth or later 30000 ms.
                long waitTime = Math.min(1000 * (retryCount * 5), 30000);
                log.error("Redis连接异常，{}秒后重试", waitTime / 1000);
                sleepQuietly(waitTime);
            }catch (Exception e) {
                // 业务异常继续运行
                log.error("ES批量加入日志错误", e);
                // A short pause so that a repeating error cannot spin the loop.
                sleepQuietly(100);
            }
        }
        // 优雅关闭时处理剩余日志
        synchronized (currentBatch) {
            if (!currentBatch.isEmpty()) {
                flushBatch(currentBatch);
                currentBatch.clear();
            }
        }
        log.info("ES日志末尾处理");
    }

    // Shared by the consumer thread and destroy(); every add, flush and clear holds its lock.
    final List<SysRequestLog> currentBatch = new ArrayList<>();

    /**
     * Passes a copy, so the caller's clear cannot change what the service received. It returns
     * false for an empty batch or a logged exception, and true otherwise.
     */
    private boolean flushBatch(List<SysRequestLog> batch) {
        if(batch.isEmpty()) return false;
        try {
            // 这里批量保存
            sysRequestLogEsService.batchAdd(new ArrayList<>(batch));
            return true;
        } catch (Exception e) {
            log.error("ES批量加入日志错误： {}", batch.size(), e);
            return false;
        }
    }

    /**
     * Restores the interrupt flag, so the isInterrupted check at the top of the loop ends it on
     * the next pass.
     */
    private void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // 优雅关闭钩子
    @PreDestroy
    public void destroy() {
        // 确保最后批次处理完成
        synchronized (currentBatch) {
            // The flush runs inside the lock so the consumer cannot add to the batch meanwhile;
            // running is cleared in the same block.
            flushBatch(currentBatch);  // 确保剩余数据写入
            currentBatch.clear();
            running = false;
        }
        // Shuts down the shared pool; the consumer ends within about one poll timeout, once it
        // sees running is false.
        taskExecutor.shutdown();
    }
}
