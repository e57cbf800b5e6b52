/*
 * Demo step listener that does nothing before a step and after a step always reports COMPLETED,
 * whatever happened during the step.
 */
package cn.selrevan.ams.batch.step;

import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.StepExecutionListener;
import org.springframework.stereotype.Component;

@Component
public class DemoStepListener implements StepExecutionListener {

    @Override
    public void beforeStep(StepExecution stepExecution){
    }

    @Override
    public ExitStatus afterStep(StepExecution stepExecution) {
        return ExitStatus.COMPLETED;
    }

}
