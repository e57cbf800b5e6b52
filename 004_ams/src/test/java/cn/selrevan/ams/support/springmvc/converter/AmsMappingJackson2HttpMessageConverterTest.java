/*
 * Checks that the converter's Excel mode is held per thread in CONVERTER_PARAM and consumed by one
 * write.
 */
package cn.selrevan.ams.support.springmvc.converter;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.http.MockHttpOutputMessage;

class AmsMappingJackson2HttpMessageConverterTest {

    private final AmsMappingJackson2HttpMessageConverter converter = new AmsMappingJackson2HttpMessageConverter();

    private String write() throws Exception {
        MockHttpOutputMessage out = new MockHttpOutputMessage();
        converter.write(Collections.singletonMap("retCode", "000000"), MediaType.APPLICATION_JSON, out);
        return out.getBodyAsString();
    }

    @Test
    void excelModeOfOneRequestLeavesAnotherRequestsJsonAlone() throws Exception {
        // Sets Excel mode on another thread, joined before writing so the setting has surely
        // happened there.
        Thread excelRequest = new Thread(() -> AmsMappingJackson2HttpMessageConverter.CONVERTER_PARAM
                .set(AmsMappingJackson2HttpMessageConverter.PARAM_TYPE_EXCEL));
        excelRequest.start();
        excelRequest.join();
        assertThat(write()).isEqualTo("{\"retCode\":\"000000\"}");

        AmsMappingJackson2HttpMessageConverter.CONVERTER_PARAM.set(AmsMappingJackson2HttpMessageConverter.PARAM_TYPE_EXCEL);
        // Excel mode gives an empty body, and the next write is JSON again, so the mode lasts for
        // one write only.
        assertThat(write()).isEmpty();
        assertThat(write()).isEqualTo("{\"retCode\":\"000000\"}");
    }
}
