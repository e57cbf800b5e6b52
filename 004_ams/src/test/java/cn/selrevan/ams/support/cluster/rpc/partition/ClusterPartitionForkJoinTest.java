/*
 * Checks that ClusterPartitionForkJoin ends with an AppException when the remote trade call fails
 * on every cluster member. A mocked view offers two members in turn, a mocked RPC manager always
 * throws, and both are found through a small Spring context set into AppContext; the test then
 * counts the remote calls.
 */
package cn.selrevan.ams.support.cluster.rpc.partition;

import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import cn.selrevan.ams.factory.domain.AppContext;
import cn.selrevan.ams.support.cluster.ClusterManager;
import cn.selrevan.ams.support.cluster.rpc.ClusterRpcManager;
import cn.selrevan.ams.support.cluster.rpc.ClusterRpcView;
import cn.selrevan.ams.support.exception.AppException;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ForkJoinPool;

import org.jgroups.Address;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericApplicationContext;

class ClusterPartitionForkJoinTest {

    @AfterEach
    void clear() {
        // Drops the context so later tests do not find these mocks through AppContext.
        AppContext.setContext(null);
    }

    @Test
    void sliceFailingOnEveryMemberEndsWithAnError() {
        Address nodeA = mock(Address.class);
        Address nodeB = mock(Address.class);
        ClusterRpcView view = mock(ClusterRpcView.class);
        when(view.getMembers()).thenReturn(Arrays.asList(nodeA, nodeB));
        // Calls return nodeA, then nodeB, then nodeB again for every further call, since Mockito
        // repeats the last stubbed value.
        when(view.getRoundMembers()).thenReturn(nodeA, nodeB);
        ClusterManager clusterManager = mock(ClusterManager.class);
        when(clusterManager.getClusterRpcView()).thenReturn(view);
        ClusterRpcManager rpcManager = mock(ClusterRpcManager.class);
        // Every address fails, so no attempt can succeed on any member.
        when(rpcManager.rpcExecuteTradeForAddress(any(), anyString(), any())).thenThrow(new AppException("节点不可用"));
        GenericApplicationContext context = new GenericApplicationContext();
        context.registerBean(ClusterManager.class, () -> clusterManager);
        context.registerBean(ClusterRpcManager.class, () -> rpcManager);
        // The context must be refreshed before beans can be fetched from it.
        context.refresh();
        AppContext.setContext(context);

        List<PartitionItem> items = Arrays.asList(new PartitionItem(), new PartitionItem());
        // The preemptive timeout fails the test instead of letting it hang if attempts never stop.
        assertTimeoutPreemptively(Duration.ofSeconds(30), () -> assertThatThrownBy(
                () -> new ForkJoinPool(2).invoke(new ClusterPartitionForkJoin("TEST_PARTITION", 5, items)))
                .isInstanceOf(AppException.class));
        // Exactly two remote calls in total, matching the two members of the view.
        verify(rpcManager, times(2)).rpcExecuteTradeForAddress(any(), anyString(), any());
    }
}
