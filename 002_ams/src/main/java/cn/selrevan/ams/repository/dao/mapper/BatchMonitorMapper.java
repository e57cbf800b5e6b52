package cn.selrevan.ams.repository.dao.mapper;

import cn.selrevan.ams.pojo.dto.BatchJobLogDTO;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * 批量任务监控数据库访问接口
 */
@Component
public interface BatchMonitorMapper {

    /**
     * 监控批量任务
     */
    List<BatchJobLogDTO> selectBatchJob(BatchJobLogDTO inBean);
}
