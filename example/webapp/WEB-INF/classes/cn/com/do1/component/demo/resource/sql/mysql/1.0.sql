create table if not exists tb_demo_note (
  note_id int not null primary key,
  note_text varchar(200)
);
insert ignore into tb_demo_note (note_id, note_text) values (1, 'first note');
