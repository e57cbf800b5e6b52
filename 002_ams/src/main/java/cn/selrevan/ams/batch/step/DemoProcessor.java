/*
 * Demo item processor: for each SysTradeLog it prints the trade code and sequence, then passes on
 * the trade code in upper case, which fails if the code is null.
 */
package cn.selrevan.ams.batch.step;

import cn.selrevan.ams.repository.entity.SysTradeLog;

import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

/**
 * 测试数据处理器
 */
@Component
public class DemoProcessor implements ItemProcessor<SysTradeLog, String> {

    @Override
    public String process(SysTradeLog data) {
        System.out.println("处理内容: "+data.getTradeCode() + data.getTransSeq());
        return data.getTradeCode().toUpperCase();
    }
}
