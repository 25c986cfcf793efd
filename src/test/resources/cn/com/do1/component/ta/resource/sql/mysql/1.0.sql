create table if not exists tb_ta_t (v int);
insert into tb_ta_t values (10);
