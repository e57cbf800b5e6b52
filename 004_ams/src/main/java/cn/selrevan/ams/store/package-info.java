/**
 * Marks the store package with the Information annotation, supplying a tag and a description.
 */
@Information(tag = "\u7ec4\u4ef6", desc = "\u7ec4\u4ef6\u5305")
package cn.selrevan.ams.store;

import cn.selrevan.ams.support.annotation.Information;
