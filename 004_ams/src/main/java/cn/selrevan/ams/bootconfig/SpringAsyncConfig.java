/*
 * Builds the executor behind @Async methods from the async pool sizes in AmsProperties, and sends
 * uncaught exceptions from those methods to AmsAsyncExceptionHandler. The pool is wrapped with
 * TtlExecutors, so TransmittableThreadLocal values set on the calling thread, such as the log
 * trace context, reach the task on its pool thread.
 */
package cn.selrevan.ams.bootconfig;

import cn.selrevan.ams.support.custom.AmsAsyncExceptionHandler;

import com.alibaba.ttl.threadpool.TtlExecutors;

import java.util.concurrent.Executor;

import org.springframework.aop.interceptor.AsyncUncaughtExceptionHandler;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.AsyncConfigurer;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * 异步调用配置
 **/
@Configuration
@EnableAsync(proxyTargetClass = true)
public class SpringAsyncConfig implements AsyncConfigurer {




    @Autowired
    private AmsProperties amsProperties;

    /**
     *  针对@Async的可以获取线程池参数并配置线程参数
     *  配置日志调用链路不丢失
     * @return
     */
    @Override
    public Executor getAsyncExecutor() {

        ThreadPoolTaskExecutor taskExecutor = new ThreadPoolTaskExecutor();
        taskExecutor.setThreadNamePrefix("AMS-AsyncThreadPool-");
        //核心线程数，此值为线程池中保持活动的线程数
        //在创建了线程池后，默认情况下，线程池中并没有任何线程，而是等到有任务来才创建线程去执行任务，除非调用了prestartAllCoreThreads()或者prestartCoreThread()方法，从这2个方法的名字就可以看出，是预创建线程的意思，即在没有任务到来之前就创建corePoolSize个线程或者一个线程。默认情况下，在创建了线程池后，线程池中的线程数为0，当有任务来之后，就会创建一个线程去执行任务，当线程池中的线程数目达到corePoolSize后，就会把到达的任务放到缓存队列当中（将到达的任务存放在BlockingQueue<Runnable>类型的带缓存的阻塞队列中）
        taskExecutor.setCorePoolSize(this.amsProperties.getAsync().getCorePoolSize());
        //缓冲队列满了，最大的可以同时执行的线程数量，maximumPoolSize指的是线程池中最大的线程数，线程池中当前线程数超过了corePoolSize，并且缓冲队列满了，才会超过corePoolSize开始创建线程执行任务；当缓冲队列满了，线程池中创建的线程数超过了maximumPoolSize，就会采取拒绝策略进行处理）；
        taskExecutor.setMaxPoolSize(this.amsProperties.getAsync().getMaxPoolSize());
        // Tasks wait here once every core thread is busy. With core 4, queue 50 and max 8, the
        // 55th outstanding task (4 running plus 50 queued) starts a fifth thread. Once 8 threads
        // run and the queue is full, further tasks are rejected.
        taskExecutor.setQueueCapacity(this.amsProperties.getAsync().getQueueCapacity());
        // This call is required because the executor is not a Spring bean, so the container never
        // initialises it. An uninitialised ThreadPoolTaskExecutor refuses tasks.
        taskExecutor.initialize();
        return TtlExecutors.getTtlExecutor(taskExecutor);

    }

    /**
     * 当异步调用出现异常时，使用AmsAsyncExceptionHandler统一处理
     */
    @Override
    public AsyncUncaughtExceptionHandler getAsyncUncaughtExceptionHandler() {
        return new AmsAsyncExceptionHandler();
    }


}
