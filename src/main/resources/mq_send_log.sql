create table if not exists mq_send_log (
    id bigint not null auto_increment primary key,
    send_at datetime not null,
    route_key varchar(255) not null,
    msg text not null
);
