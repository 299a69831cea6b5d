package cn.belrilia.common.util.loges;

/**
 * 请求日志经 Redis 队列写入 Elasticsearch 的开关与大小
 */
public class LogProperties {

    /**
     * 全局开关
     */
    public static boolean ENABLED = true;

    /**
     * 队列名，Redis 中的键为 "redisESLogQueue：" + QUEUE_NAME
     */
    public static String QUEUE_NAME = "sysRequestLog";

    /**
     * 攒够这么多条写一次 Elasticsearch
     */
    public static int BATCH_SIZE = 100;
}
