/*
 * Base class that gives every subclass a logger named after its runtime class.
 */
package cn.belrilia.es.bootstrap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseConfiguration {

    protected final Logger logger = LoggerFactory.getLogger(this.getClass());
}
