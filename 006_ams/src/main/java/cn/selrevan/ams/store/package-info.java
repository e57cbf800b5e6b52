/**
 * Tags the store package with an Information annotation that gives it a tag and a description.
 */
@Information(tag = "\u57fa\u7840\u6a21\u5757\u5305", desc = "\u5b58\u653e\u901a\u7528\u6a21\u5757\uff0c\u5efa\u8bae\u901a\u8fc7starter\u7ec4\u4ef6\u5316\u5b9e\u73b0")
package cn.selrevan.ams.store;

import cn.selrevan.ams.support.annotation.Information;
