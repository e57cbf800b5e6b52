/*
 * Round-trips JGroups method calls through ClusterRpcMarshaller: a trade call carrying a list of
 * PartitionItem, and a plain null, must come back intact, while a call whose argument is a class
 * the marshaller does not accept, here a URI, must be refused with InvalidClassException.
 */
package cn.selrevan.ams.support.cluster.rpc;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.selrevan.ams.support.cluster.rpc.partition.PartitionItem;

import java.io.InvalidClassException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.jgroups.blocks.MethodCall;
import org.jgroups.util.Buffer;
import org.junit.jupiter.api.Test;

class ClusterRpcMarshallerTest {

    private final ClusterRpcMarshaller marshaller = new ClusterRpcMarshaller();

    private Object roundTrip(Object obj) throws Exception {
        Buffer buffer = marshaller.objectToBuffer(obj);
        // Reads using the buffer's own offset and length, which need not cover the whole backing
        // array.
        return marshaller.objectFromBuffer(buffer.getBuf(), buffer.getOffset(), buffer.getLength());
    }

    private static MethodCall executeTrade(Object input) {
        // A call to executeTrade with a partition name and an Object-typed payload, the shape both
        // tests send.
        return new MethodCall("executeTrade", new Object[] {"TEST_PARTITION", input}, new Class[] {String.class, Object.class});
    }

    @Test
    void tradeCallsAndRepliesCrossTheWire() throws Exception {
        List<PartitionItem> items = new ArrayList<>();
        items.add(new PartitionItem());
        MethodCall call = (MethodCall) roundTrip(executeTrade(items));
        assertThat(call.getName()).isEqualTo("executeTrade");
        assertThat(call.getArgs()[0]).isEqualTo("TEST_PARTITION");
        assertThat((List<?>) call.getArgs()[1]).singleElement().isInstanceOf(PartitionItem.class);
        assertThat(roundTrip(null)).isNull();
    }

    @Test
    void typesTheClusterDoesNotSendAreRefused() {
        assertThatThrownBy(() -> roundTrip(executeTrade(URI.create("http://127.0.0.1/"))))
                .isInstanceOf(InvalidClassException.class);
    }
}
