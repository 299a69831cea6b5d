/*
 * Wraps a Redisson client to read a value from Redis and fall back to a loader on a miss.
 */
package cn.belrilia.common.framework.redis;

import java.time.Duration;
import java.util.function.Supplier;

import lombok.RequiredArgsConstructor;

import org.redisson.api.RBucket;
import org.redisson.api.RedissonClient;

/**
 * Redis 读穿缓存：缓存中没有时调用 loader，并把非空结果缓存 expireSeconds 秒
 */
@RequiredArgsConstructor
public class RedisClient {

    private final RedissonClient redissonClient;

    public <T> T get(String cacheName, String key, long expireSeconds, Supplier<T> loader) {
        // Entries live under "cacheName:key", so cacheName "company" with key "12" uses the bucket
        // company:12.
        RBucket<T> bucket = redissonClient.getBucket(cacheName + ":" + key);
        T value = bucket.get();
        if (value == null) {
            value = loader.get();
            // A null from the loader is never stored, so a key with no value calls the loader
            // again on every get.
            if (value != null) {
                bucket.set(value, Duration.ofSeconds(expireSeconds));
            }
        }
        return value;
    }
}
