/*
 * Checks that a CustomDateDeserializer shared by one ObjectMapper parses correctly under
 * concurrent use: eight threads each parse their own date 2000 times and count every wrong result
 * or exception, and the sum over all threads must be zero.
 */
package cn.selrevan.ams.support.springmvc;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

class CustomDateDeserializerTest {

    @Test
    void concurrentRequestsEachGetTheirOwnDate() throws Exception {
        // The pattern list holds a date-only and a date-time format; every input below matches the
        // second.
        ObjectMapper mapper = new ObjectMapper().registerModule(new SimpleModule().addDeserializer(Date.class,
                new CustomDateDeserializer(new ArrayList<>(Arrays.asList("yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss")))));
        ExecutorService pool = Executors.newFixedThreadPool(8);
        List<Future<Integer>> wrong = new ArrayList<>();
        for (int t = 0; t < 8; t++) {
            // For t = 0 this gives "2010-01-10 10:20:30"; for t = 7, "2017-08-17 17:27:37".
            String day = String.format("20%02d-0%d-1%d 1%d:2%d:3%d", 10 + t, 1 + t, t, t, t, t);
            // The expected value comes from a SimpleDateFormat made in this thread only, so
            // nothing is shared while computing it.
            Date expected = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(day);
            wrong.add(pool.submit(() -> {
                int n = 0;
                for (int i = 0; i < 2000; i++) {
                    try {
                        n += expected.equals(mapper.readValue("\"" + day + "\"", Date.class)) ? 0 : 1;
                    } catch (Exception e) {
                        n++;
                    }
                }
                return n;
            }));
        }
        int total = 0;
        for (Future<Integer> f : wrong) {
            total += f.get();
        }
        pool.shutdown();
        assertThat(total).isZero();
    }
}
