/*
 * Supplies an AmsCacheConfiguration through @AmsConfig and adds no members of its own.
 */
package cn.selrevan.ams.service;

import cn.selrevan.ams.support.annotation.AmsConfig;
import cn.selrevan.ams.support.config.AmsCacheConfiguration;

@AmsConfig
public class WebCacheConfiguration implements AmsCacheConfiguration {}
