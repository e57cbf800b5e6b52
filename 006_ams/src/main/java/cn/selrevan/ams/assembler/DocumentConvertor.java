package cn.selrevan.ams.assembler;

import org.springframework.stereotype.Component;

/**
 * 文件管理的DTO/实体互转
 **/
@Component
public class DocumentConvertor {
}
