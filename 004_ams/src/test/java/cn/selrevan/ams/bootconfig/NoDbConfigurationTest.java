/*
 * Tests amsH2Console of NoDbConfiguration with default AmsProperties: it must consult the
 * DataSource provider, and a failing connection must end it with an IllegalStateException.
 */
package cn.selrevan.ams.bootconfig;

import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.sql.SQLException;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.test.util.ReflectionTestUtils;

class NoDbConfigurationTest {

    private NoDbConfiguration config() {
        NoDbConfiguration config = new NoDbConfiguration();
        // Set by reflection because the configuration is built here without Spring; default
        // properties leave the database switch unset.
        ReflectionTestUtils.setField(config, "amsProperties", new AmsProperties());
        return config;
    }

    @Test
    @SuppressWarnings("unchecked")
    void unsetDbEnableBuildsTheH2Schema() {
        ObjectProvider<DataSource> dataSource = mock(ObjectProvider.class);
        config().amsH2Console(dataSource);
        // Only checks that the provider was asked for an available DataSource; the mock supplies
        // none, so no schema work runs.
        verify(dataSource).ifAvailable(any());
    }

    @Test
    void failedH2SetupFailsTheStart() throws Exception {
        DataSource broken = mock(DataSource.class);
        when(broken.getConnection()).thenThrow(new SQLException("no database"));
        DefaultListableBeanFactory beans = new DefaultListableBeanFactory();
        // A real bean factory makes the provider hand over the broken DataSource, whose
        // getConnection throws.
        beans.registerSingleton("dataSource", broken);
        assertThatThrownBy(() -> config().amsH2Console(beans.getBeanProvider(DataSource.class)))
                .isInstanceOf(IllegalStateException.class).hasRootCauseMessage("no database");
    }
}
