package cn.selrevan.ams.bootconfig;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.test.util.ReflectionTestUtils;

class NoDbConfigurationTest {

    @Test
    @SuppressWarnings("unchecked")
    void unsetDbEnableBuildsTheH2Schema() {
        NoDbConfiguration config = new NoDbConfiguration();
        ReflectionTestUtils.setField(config, "amsProperties", new AmsProperties());
        ObjectProvider<DataSource> dataSource = mock(ObjectProvider.class);
        config.amsH2Console(dataSource);
        verify(dataSource).ifAvailable(any());
    }
}
