/*
 * Finds the configured handle page for one task of one process by equality on both keys through
 * CommFlowHandleviewMapper. It holds no state of its own besides the injected mapper.
 */
package cn.selrevan.ams.service.bpm;

import cn.selrevan.ams.repository.dao.mapper.CommFlowHandleviewMapper;
import cn.selrevan.ams.repository.entity.CommFlowHandleview;
import cn.selrevan.ams.repository.entity.CommFlowHandleviewExample;
import cn.selrevan.ams.util.AmsUtils;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 流程配置服务
 */
@Service
public class WrokflowConfigService {

    @Autowired
    private CommFlowHandleviewMapper handleviewMapper;

    /**
     * 查询任务的办理页面配置
     *
     * @param processDefKey 流程定义key
     * @param taskDefKey    任务定义key
     * @return 第一条配置, 没有配置(或任一key为空)时返回null
     */
    public CommFlowHandleview queryHandleView(String processDefKey, String taskDefKey) {
        // Returns before any query, so no select runs with a missing key.
        if (!AmsUtils.isNotNull(processDefKey, taskDefKey)) {
            return null;
        }
        CommFlowHandleviewExample example = new CommFlowHandleviewExample();
        // Both conditions sit in one criteria group, so a row must match both keys.
        example.createCriteria().andProcessDefKeyEqualTo(processDefKey).andTaskDefKeyEqualTo(taskDefKey);
        List<CommFlowHandleview> list = handleviewMapper.selectByExample(example);
        // Nothing here enforces uniqueness, so several rows may match; the first in whatever order
        // the mapper returns wins, and callers must handle null.
        return list.isEmpty() ? null : list.get(0);
    }
}
