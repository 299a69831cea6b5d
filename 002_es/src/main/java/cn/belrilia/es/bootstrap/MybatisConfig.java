/*
 * An empty configuration class that declares no beans or settings.
 */
package cn.belrilia.es.bootstrap;

import org.springframework.context.annotation.Configuration;

@Configuration
public class MybatisConfig {

}
