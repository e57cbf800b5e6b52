package cn.selrevan.ams.repository.dao.mapper;

import cn.selrevan.ams.pojo.vo.RunTaskQueryVO;
import cn.selrevan.ams.pojo.vo.RunTaskVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

/**
 * 流程引擎待办任务查询(直接查询引擎运行表, 经平台分页拦截器分页)
 */
@Component
public interface WorkflowTaskMapper {

    /**
     * 查询运行中的任务: 指派给办理人, 或未指派且候选组包含任一角色的任务
     *
     * @param query           查询条件
     * @param candidateGroups 候选组(角色代码), 为空时不按候选组查询
     * @return 任务列表, 按创建时间倒序
     */
    List<RunTaskVO> selectRuTask(@Param("query") RunTaskQueryVO query,
            @Param("candidateGroups") List<String> candidateGroups);
}
