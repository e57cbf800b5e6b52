-- 系统信息
create table sys_info (
  id int not null,
  sys_id varchar(10),
  sys_short varchar(50),
  sys_name varchar(200),
  channel_id varchar(10),
  busi_date varchar(8),
  lbat_date varchar(8),
  nbat_date varchar(8),
  status varchar(2),
  insp_type varchar(2),
  primary key (id)
);

insert into sys_info (id, sys_id, sys_short, sys_name, channel_id, busi_date, lbat_date, nbat_date, status, insp_type)
values (1, 'AMS', 'AMS', 'AMS', '01', '20240102', '20240101', '20240103', '01', '01');

-- 系统参数
create table sys_param (
  id int not null auto_increment,
  type varchar(50),
  name varchar(100) not null,
  value varchar(500),
  status varchar(2),
  primary key (id)
);

insert into sys_param (type, name, value, status) values ('CORE', 'ams.core.tradelog-saved-days', '30', '01');
insert into sys_param (type, name, value, status) values ('CORE', 'ForkJoinPoolSize', '8', '01');

-- 交易流量控制
create table sys_trade_console (
  id int not null auto_increment,
  trade_code varchar(50) not null,
  trade_name varchar(200),
  max_exec int,
  max_rate int,
  trade_status varchar(2),
  primary key (id)
);

-- 交易日志
create table sys_trade_log (
  id int not null auto_increment,
  req_sys varchar(20),
  req_date varchar(8),
  req_seq varchar(64),
  trade_code varchar(50),
  trade_name varchar(100),
  trans_seq varchar(64),
  busi_sign varchar(100),
  primary key (id)
);

-- 异常日志
create table sys_exception_log (
  id int not null auto_increment,
  trans_seq varchar(64),
  error_code varchar(20),
  error_msg varchar(2000),
  error_date varchar(8),
  error_time varchar(6),
  user_info varchar(100),
  primary key (id)
);

-- 序号控制(表名与SequenceService中的SQL一致)
create table SYS_SEQ_CONTROL (
  VALUE_NO varchar(50) not null,
  VALUE_INDEX varchar(50),
  VALUE_LENGTH int,
  VALUE_CURR bigint,
  MAX_VALUE bigint,
  MIN_VALUE bigint,
  CACHE_SIZE int,
  primary key (VALUE_NO)
);
