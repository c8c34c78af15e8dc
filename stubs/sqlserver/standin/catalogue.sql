-- 替身(stand-in):SQL Server的系统目录,sys架构下H2 INFORMATION_SCHEMA之上的视图,用SQL Server的名称和取值
create schema if not exists sys;

create or replace view sys.tables as
select row_number() over (order by TABLE_NAME) object_id, TABLE_NAME name from INFORMATION_SCHEMA.TABLES
 where TABLE_SCHEMA = 'PUBLIC' and TABLE_TYPE = 'BASE TABLE';

create or replace view sys.types as
select * from (values (108, 'numeric'), (165, 'varbinary'), (167, 'varchar')) v(user_type_id, name);

-- max_length:(max)为-1,numeric为存储字节数
create or replace view sys.columns as
select t.object_id, c.ORDINAL_POSITION column_id, c.COLUMN_NAME name,
       case c.DATA_TYPE when 'NUMERIC' then 108 when 'BINARY VARYING' then 165 when 'CHARACTER VARYING' then 167 end user_type_id,
       case when c.CHARACTER_MAXIMUM_LENGTH = 1000000000 then -1 when c.NUMERIC_PRECISION is null then c.CHARACTER_MAXIMUM_LENGTH
            when c.NUMERIC_PRECISION <= 9 then 5 when c.NUMERIC_PRECISION <= 19 then 9 when c.NUMERIC_PRECISION <= 28 then 13 else 17 end max_length,
       coalesce(c.NUMERIC_PRECISION, 0) precision, coalesce(c.NUMERIC_SCALE, 0) scale,
       c.IS_NULLABLE = 'YES' is_nullable
  from INFORMATION_SCHEMA.COLUMNS c join sys.tables t on t.name = c.TABLE_NAME
 where c.TABLE_SCHEMA = 'PUBLIC';

-- MS_Description:表注释minor_id为0,字段注释为column_id
create or replace view sys.extended_properties as
select 1 class, t.object_id major_id, 0 minor_id, 'MS_Description' name, i.REMARKS value
  from sys.tables t join INFORMATION_SCHEMA.TABLES i on i.TABLE_SCHEMA = 'PUBLIC' and i.TABLE_NAME = t.name
 where i.REMARKS is not null
union all
select 1, c.object_id, c.column_id, 'MS_Description', i.REMARKS
  from sys.columns c join sys.tables t on t.object_id = c.object_id
  join INFORMATION_SCHEMA.COLUMNS i on i.TABLE_SCHEMA = 'PUBLIC' and i.TABLE_NAME = t.name and i.COLUMN_NAME = c.name
 where i.REMARKS is not null;

create alias if not exists sp_addextendedproperty for 'sqlserver.standin.SqlServerStandInDriver.addExtendedProperty';
create alias if not exists sp_updateextendedproperty for 'sqlserver.standin.SqlServerStandInDriver.updateExtendedProperty';
