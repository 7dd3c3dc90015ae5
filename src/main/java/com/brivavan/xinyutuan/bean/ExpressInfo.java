package com.brivavan.xinyutuan.bean;

/**
 * A delivery option of a product; no screen reads its fields.
 */
public class ExpressInfo {
}
