/*
 * Reports Oracle storage use by running raw SQL against DBA dictionary views through the injected
 * JdbcTemplate. Each method builds its query text in a StringBuilder and fetches rows as
 * column-name maps. It then copies each row into a DTO whose fields all hold text. One method
 * lists table segments by size. The other gives allocated, used and free megabytes for each
 * tablespace.
 */
package cn.selrevan.ams.repository.dao;

import cn.selrevan.ams.pojo.dto.TableSpaceTableUseDTO;
import cn.selrevan.ams.pojo.dto.TableSpaceUseDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class TableSpaceMonitoringDAO {
    @Autowired
    private JdbcTemplate jdbcTemplate;

    /*
     * @Desc 表空间使用情况（统计各业务表空间使用情况，包括表名，表大小）
     * */
    public List<TableSpaceTableUseDTO> getTableSpaceTableUse() {
        StringBuilder sbsql = new StringBuilder(200);
        // Dividing bytes by 1024 twice gives megabytes, so 3145728 bytes becomes 3.
        sbsql.append(" select segment_name, bytes / 1024 / 1024 as table_size, tablespace_name ");
        sbsql.append("   from dba_segments ");
        // Skips the SYSTEM, SYSAUX and EXAMPLE tablespaces and every segment that is not a table,
        // and lists the largest first.
        sbsql.append("  where tablespace_name not in ('SYSTEM', 'SYSAUX', 'EXAMPLE') and segment_type = 'TABLE' ");
        sbsql.append("  order by bytes desc ");
        sbsql.append("  ");
        // Spring's queryForList returns each row as a case-insensitive map, so the lowercase keys
        // below still match the column labels Oracle returns.
        List<Map<String, Object>> retList = jdbcTemplate.queryForList(sbsql.toString());
        List<TableSpaceTableUseDTO> dtoList = new ArrayList<>();
        for (Map<String, Object> map : retList) {
            TableSpaceTableUseDTO tableUse = new TableSpaceTableUseDTO();
            tableUse.setSegmentName((String) map.get("segment_name"));
            // String.valueOf turns a null size into the text null instead of failing.
            tableUse.setTableSize(String.valueOf(map.get("table_size")));
            tableUse.setTablespaceName((String) map.get("tablespace_name"));
            dtoList.add(tableUse);
        }
        return dtoList;
    }

    /*
     * @Desc 统计各业务表空间使用情况（可用、已用、百分比）
     * */
    public List<TableSpaceUseDTO> getTableSpaceUse() {
        StringBuilder sbsql = new StringBuilder(200);
        sbsql.append(" SELECT UPPER(F.TABLESPACE_NAME) as TABLESPACE_NAME, ");
        sbsql.append("        　　D.TOT_GROOTTE_MB as TOT_GROOTTE_MB, ");
        // Used space is allocated megabytes minus free megabytes. TOTAL_BYTES here is the summed
        // free space taken from DBA_FREE_SPACE, already in megabytes.
        sbsql.append("        　　D.TOT_GROOTTE_MB - F.TOTAL_BYTES as USE_GROOTTE_MB, ");
        sbsql.append("        　　TO_CHAR(ROUND((D.TOT_GROOTTE_MB - F.TOTAL_BYTES) / ");
        // For example, 200 MB allocated with 50 MB free gives 150 MB used, and 150 / 200 * 100 =
        // 75. That is rounded to two places, formatted as 75.00 and followed by a percent sign.
        sbsql.append("                        D.TOT_GROOTTE_MB * 100, 2),'990.99') || '%' as USE_PERCENTAGE, ");
        sbsql.append("        　　F.TOTAL_BYTES as TOTAL_BYTES, ");
        sbsql.append("        　　F.MAX_BYTES as MAX_BYTES ");
        sbsql.append("   FROM (SELECT TABLESPACE_NAME, ");
        sbsql.append("                　　ROUND(SUM(BYTES) / (1024 * 1024), 2) TOTAL_BYTES, ");
        // MAX_BYTES is the largest single free extent of the tablespace, in megabytes.
        sbsql.append("                　　ROUND(MAX(BYTES) / (1024 * 1024), 2) MAX_BYTES ");
        sbsql.append("           FROM SYS.DBA_FREE_SPACE 　　GROUP BY TABLESPACE_NAME) F, ");
        sbsql.append("        (SELECT DD.TABLESPACE_NAME, ");
        sbsql.append("                ROUND(SUM(DD.BYTES) / (1024 * 1024), 2) TOT_GROOTTE_MB ");
        sbsql.append("           FROM SYS.DBA_DATA_FILES DD 　　GROUP BY DD.TABLESPACE_NAME) D ");
        // The join keeps only tablespaces found in both the free-space and the data-file
        // subqueries, ordered by tablespace name.
        sbsql.append("  WHERE D.TABLESPACE_NAME = F.TABLESPACE_NAME 　　ORDER BY 1 ");
        sbsql.append("  ");

        List<Map<String, Object>> retList = jdbcTemplate.queryForList(sbsql.toString());
        List<TableSpaceUseDTO> dtoList = new ArrayList<>();
        for (Map<String, Object> map : retList) {
            TableSpaceUseDTO tableUse = new TableSpaceUseDTO();
            tableUse.setTablespaceName((String) map.get("TABLESPACE_NAME"));
            tableUse.setTotGrootteMb(String.valueOf(map.get("TOT_GROOTTE_MB")));
            tableUse.setUseGrootteMb(String.valueOf(map.get("USE_GROOTTE_MB")));
            // The percentage is already text from TO_CHAR, so it is cast rather than converted
            // with String.valueOf.
            tableUse.setUsePercentage((String) map.get("USE_PERCENTAGE"));
            tableUse.setTotalBytes(String.valueOf(map.get("TOTAL_BYTES")));
            tableUse.setMaxBytes(String.valueOf(map.get("MAX_BYTES")));
            dtoList.add(tableUse);
        }
        return dtoList;
    }
}
