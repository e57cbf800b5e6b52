/*
 * Jackson deserializer that turns a JSON string into a Date by picking the configured pattern
 * whose length equals the trimmed input. The constructor builds one SimpleDateFormat per pattern,
 * keyed by the pattern text; deserialize looks them up and reports an error through ExceptionUtil
 * when no length matches or parsing fails.
 */
package cn.selrevan.ams.support.springmvc;

import cn.selrevan.ams.support.exception.ExceptionUtil;
import cn.selrevan.ams.util.AmsAssert;
import cn.selrevan.ams.util.AmsUtils;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 自定义日期反序列化：按输入字符串长度匹配配置的日期格式进行解析
 */
public class CustomDateDeserializer extends JsonDeserializer<Date> {

    /**
     * Keeps configuration order, which decides the winner when two patterns have the same length.
     */
    protected ArrayList<String> patterns = null;

    protected Map<String, DateFormat> dateFormats = new HashMap<String, DateFormat>();

    public CustomDateDeserializer(ArrayList<String> patternArray) {
        AmsAssert.notNull(patternArray, "未配置自定义日期格式");
        patterns = patternArray;
        for (String pattern : patternArray) {
            // Patterns are compiled once here; each parse works on its own copy, since a
            // DateFormat is not safe for use by concurrent requests.
            DateFormat customFormat = new SimpleDateFormat(pattern);
            dateFormats.put(pattern, customFormat);
        }
    }

    @Override
    public Date deserialize(JsonParser p, DeserializationContext ctxt)
            throws IOException {
        String pStr = p.getText().trim();

        // Blank or whitespace-only text yields Jackson's empty value for the context instead of a
        // parse attempt.
        if (pStr.length() == 0) {// 如果为空
            return (Date) getEmptyValue(ctxt);
        }
        if (AmsUtils.isNotNull(patterns)) {
            for (String pattern : patterns) {
                // Length is the only selector: with yyyy-MM-dd and yyyyMMdd configured, a
                // 10-character input goes to the first and an 8-character one to the second.
                if (pStr.length() == pattern.length()) {
                    DateFormat customFormat = (DateFormat) dateFormats.get(pattern).clone();
                    try {
                        return customFormat.parse(pStr);
                    } catch (ParseException e) {
                        ExceptionUtil.throwAppException("自定义Date反序列化错误，无法将字符串" + pStr + "反序列化为" + pattern + "格式");
                    }
                }
            }
            ExceptionUtil.throwAppException("自定义Date反序列化错误，在自定义的格式数组中未找到与输入字符串长度匹配的格式");
        } else {
            ExceptionUtil.throwAppException("自定义Date反序列化错误，未配置自定义日期格式");
        }

        return null;
    }

}
