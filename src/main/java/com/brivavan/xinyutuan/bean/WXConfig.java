package com.brivavan.xinyutuan.bean;

/**
 * WeChat pay settings kept by CacheManager; nothing fills them while WeChat pay is a stand-in.
 */
public class WXConfig {
}
