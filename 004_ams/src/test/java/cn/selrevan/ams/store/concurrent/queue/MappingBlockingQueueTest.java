/*
 * Drives a keyed blocking queue from pool threads to check its wake-ups: remove must free room for
 * a put blocked on a full queue, and signalChange must wake only the poller whose key now has an
 * item.
 */
package cn.selrevan.ams.store.concurrent.queue;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Wake-ups of the keyed blocking queue.
 */
class MappingBlockingQueueTest {

    /**
     * Two threads let both pollers block at once; shutdownNow after each test interrupts any still
     * waiting.
     */
    private final ExecutorService pool = Executors.newFixedThreadPool(2);

    @AfterEach
    void stopPool() {
        pool.shutdownNow();
    }

    @Test
    void removeFreesTheSlotABlockedPutWaitsFor() throws Exception {
        MappingBlockingQueue<String> queue = new MappingBlockingQueue<>(1);
        queue.put("X", "x");
        Future<?> producer = pool.submit(() -> {
            queue.put("Y", "y");
            return null;
        });
        // Gives the producer time to block on the capacity of one before the removal frees it.
        Thread.sleep(100);
        assertThat(queue.remove("X")).isTrue();
        producer.get(2, TimeUnit.SECONDS);
        assertThat(queue.poll("Y")).isEqualTo("y");
    }

    @Test
    void signalChangeWakesThePollerOfThePresentId() throws Exception {
        MappingBlockingQueue<String> queue = new MappingBlockingQueue<>();
        queue.put("C", "c");
        Future<String> forA = pool.submit(() -> queue.poll("A", 5, TimeUnit.SECONDS));
        Thread.sleep(100);
        Future<String> forB = pool.submit(() -> queue.poll("B", 5, TimeUnit.SECONDS));
        Thread.sleep(100);
        // Bypasses put, so the wake-up for B has to come from signalChange.
        queue.getItems().put("B", "b");
        queue.signalChange();
        assertThat(forB.get(2, TimeUnit.SECONDS)).isEqualTo("b");
        assertThat(forA.isDone()).isFalse();
    }
}
