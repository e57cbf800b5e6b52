-- 定时任务(trigger_state为NORMAL的任务在启动时登记到调度器)
create table sys_task_job (
  id int not null auto_increment,
  job_name varchar(100),
  remark varchar(200),
  cron_expression varchar(100),
  job_data varchar(1000),
  repeat_count int,
  last_run_time varchar(14),
  trigger_state varchar(20),
  process_function varchar(200),
  primary key (id)
);

insert into sys_task_job (job_name, remark, cron_expression, job_data, repeat_count, last_run_time, trigger_state, process_function)
values ('QuartzDemo', '定时任务示例', '0/10 * * * * ?', '{"name":"ams"}', 0, null, 'NORMAL', 'cn.selrevan.ams.scheduler.service.QuartzDemo');

-- 定时任务执行日志
create table sys_task_job_log (
  id int not null auto_increment,
  job_id int,
  job_name varchar(100),
  excute_node varchar(50),
  excute_date varchar(8),
  excute_time varchar(14),
  excute_result varchar(2),
  use_time int,
  exception_msg varchar(512),
  trigger_state varchar(20),
  process_function varchar(200),
  primary key (id)
);

create index idx_task_job_log_job on sys_task_job_log (job_id, excute_date, excute_time);
