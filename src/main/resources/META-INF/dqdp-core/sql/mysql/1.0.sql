create table if not exists tb_dqdp_config (
  config_id varchar(64) not null primary key,
  component_name varchar(100) not null,
  config_name varchar(200) not null,
  config_value varchar(2000),
  model_code varchar(100)
);

create table if not exists tb_dqdp_permission (
  code varchar(100) not null primary key,
  name varchar(200),
  component_name varchar(100),
  model varchar(100),
  target_url varchar(500),
  type int
);
