/*
 * Jackson HTTP message converter that replaces registered request types with their extension
 * classes when reading, and consults the per-thread CONVERTER_PARAM before each JSON write.
 */
package cn.selrevan.ams.support.springmvc.converter;

import cn.selrevan.ams.store.extend.AmsExtendConfig;

import java.io.IOException;
import java.lang.reflect.Type;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.lang.Nullable;

public class AmsMappingJackson2HttpMessageConverter extends MappingJackson2HttpMessageConverter {

    private static final Logger logger = LoggerFactory.getLogger(AmsMappingJackson2HttpMessageConverter.class);

    /**
     * The two values CONVERTER_PARAM can hold; JSON is the initial value for every thread.
     */
    public static final String PARAM_TYPE_JSON = "01";

    public static final String PARAM_TYPE_EXCEL = "02";

    /**
     * Held per thread, so it belongs to the request that sets it. Setting it to PARAM_TYPE_EXCEL
     * suppresses that request's next JSON write.
     */
    public static final ThreadLocal<String> CONVERTER_PARAM = ThreadLocal.withInitial(() -> PARAM_TYPE_JSON);

    private String jsonPrefix;

    @Override
    public Object read(Type type, @Nullable Class<?> contextClass, HttpInputMessage inputMessage)
            throws IOException, HttpMessageNotReadableException {
        // 只支持类级别的替换
        if (type instanceof Class && AmsExtendConfig.isExistExtend((Class) type)) {
            // The body is bound to the class registered in AmsExtendConfig for this type, so
            // callers receive an instance of that class.
            type = AmsExtendConfig.getExtendConfig((Class) type).getExtendClass();
        }
        return super.read(type, contextClass, inputMessage);
    }

    @Override
    protected void writeInternal(Object object, @Nullable Type type, HttpOutputMessage outputMessage)
            throws IOException, HttpMessageNotWritableException {
        // When the flag says PARAM_TYPE_EXCEL nothing is written to the output message; only a
        // debug line is logged.
        if (PARAM_TYPE_EXCEL.equals(CONVERTER_PARAM.get())) {
            if (logger.isDebugEnabled()) {
                logger.debug("json Converter is not excute");
            }
        } else {
            super.writeInternal(object, type, outputMessage);
        }
        // Runs after either branch, so the skip applies to one write only and the value does not
        // carry over to later work on a pooled thread.
        CONVERTER_PARAM.set(PARAM_TYPE_JSON);
    }
}
