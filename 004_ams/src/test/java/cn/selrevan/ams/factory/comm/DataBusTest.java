/*
 * Checks that a DataBus restored from Java serialization can still be cloned, installed as the
 * current instance and used for session attributes.
 */
package cn.selrevan.ams.factory.comm;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.util.SerializationUtils;

class DataBusTest {

    @AfterEach
    void clear() {
        // Clears the current instance so later tests start without it.
        DataBus.remove();
    }

    @Test
    void busRestoredFromASessionStoreStillClones() {
        DataBus restored = (DataBus) SerializationUtils.deserialize(SerializationUtils.serialize(new DataBus()));
        DataBus.setCurrentInstance(restored.clone());
        DataBus.addAttribute("k", "v", DataBus.SCOPE.SESSION);
        assertThat(DataBus.getAttribute("k", DataBus.SCOPE.SESSION)).isEqualTo("v");
    }
}
