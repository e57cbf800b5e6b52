/**
 * Tags the support package with the Information annotation, giving its tag and description text.
 */
@Information(tag = "\u5de5\u7a0b\u652f\u6491\u5305", desc = "\u63d0\u4f9b\u5f00\u53d1\u5e73\u53f0\u4f9d\u8d56\u7684\u5404\u79cd\u652f\u6491\u7c7b\u6807\u51c6\u7c7b\u529f\u80fd")
package cn.selrevan.ams.support;

import cn.selrevan.ams.support.annotation.Information;
