-- 工作流组件表已存在时返回记录, 不再执行create.sql
select table_name from information_schema.tables where upper(table_name) = 'WORKFLOW_DESIGN_INFO' and upper(table_schema) = upper(schema())
