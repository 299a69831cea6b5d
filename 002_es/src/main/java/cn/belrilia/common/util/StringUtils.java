package cn.belrilia.common.util;

import cn.hutool.core.util.StrUtil;

/**
 * 字符串工具，沿用 hutool 的 StrUtil
 */
public class StringUtils extends StrUtil {
}
