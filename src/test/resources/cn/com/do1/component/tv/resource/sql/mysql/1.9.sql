insert into tb_tv_t (v) values (19);
