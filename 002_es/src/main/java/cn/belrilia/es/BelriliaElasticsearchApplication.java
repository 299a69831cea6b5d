package cn.belrilia.es;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.data.elasticsearch.repository.config.EnableElasticsearchRepositories;

/**
 * Elasticsearch repositories are scanned only under cn.belrilia.es.esdao, so a repository
 * interface placed elsewhere gets no bean.
 */
@SpringBootApplication
@EnableAspectJAutoProxy
@EnableCaching
@EnableElasticsearchRepositories(basePackages = "cn.belrilia.es.esdao")
public class BelriliaElasticsearchApplication {




    public static void main(String[] args) {
        SpringApplication.run(BelriliaElasticsearchApplication.class, args);
    }


}
