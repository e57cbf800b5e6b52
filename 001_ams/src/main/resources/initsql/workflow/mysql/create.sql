-- 流程设计信息
create table workflow_design_info (
  id int not null auto_increment,
  model_key varchar(255),
  name varchar(255),
  version int,
  deployment_id varchar(64),
  meta_info varchar(4000),
  resource_bytes longblob,
  create_time datetime,
  last_update_time datetime,
  primary key (id)
);

-- 流程任务办理页面配置, 未配置的任务使用默认办理页面
create table comm_flow_handleview (
  id int not null auto_increment,
  process_def_key varchar(255),
  task_def_key varchar(255),
  handle_view varchar(500),
  primary key (id)
);
