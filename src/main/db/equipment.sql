-- Schema of res/raw/equipment, the database AppUtil.copyDatabase copies on first start.
-- Rebuild (from the repository root):
--   rm -f src/main/res/raw/equipment && sqlite3 src/main/res/raw/equipment < src/main/db/equipment.sql
-- Column order matters: the code inserts without column lists and reads some columns by position.

-- devices; DBhelper.getAllDevices reads 0 id, 2 ip, 3 port, 4 user, 5 password, 7 ddnsid,
-- 8 useddnsid, 9 pushid, 10 usedpush, 12 pushtype; DBhelper.updataDevMacAddr writes macaddr
CREATE TABLE dvr_usr(
    id integer PRIMARY KEY AUTOINCREMENT,
    devicename TEXT,
    deviceip varchar(100),
    deviceport int DEFAULT 9000,
    usrname varchar(20) DEFAULT 'admin',
    usrpwd varchar(20) DEFAULT '',
    chnum int DEFAULT 4,
    ddnsid varchar(100),
    useddnsid int DEFAULT 0,
    pushid varchar(20) DEFAULT '',
    usedpush int DEFAULT 0,
    pushplatform int DEFAULT 0,
    pushtype int DEFAULT -1,
    macaddr varchar(20) DEFAULT ''
);

-- favorite channels: 11 values per row (DBhelper.saveFavorite), favorite last
CREATE TABLE channelinfo(
    id integer PRIMARY KEY AUTOINCREMENT,
    devicename TEXT,
    chnum int,
    chid int,
    chname varchar(100) DEFAULT '',
    param1 varchar(100) DEFAULT '',
    param2 varchar(100) DEFAULT '',
    param3 varchar(100) DEFAULT '',
    param4 varchar(100) DEFAULT '',
    param5 varchar(100) DEFAULT '',
    favorite int DEFAULT 0
);

-- local recordings; channel is 1-based
CREATE TABLE videos(
    id integer PRIMARY KEY AUTOINCREMENT,
    devicename TEXT,
    channel int,
    videoname varchar(100),
    imagename varchar(100) DEFAULT ''
);

-- local snapshots; channel is 1-based ('' when unknown)
CREATE TABLE images(
    id integer PRIMARY KEY AUTOINCREMENT,
    devicename TEXT,
    channel int,
    imagename varchar(100)
);

-- received alarm pushes; DBhelper.loadLocalALarmInfoList reads columns 1..14 by position
CREATE TABLE alarminfolist(
    id integer PRIMARY KEY AUTOINCREMENT,
    devicename TEXT,
    alarmtypemsg TEXT,
    channel TEXT,
    msg TEXT,
    ispush int DEFAULT 0,
    playtime TEXT,
    alarmtype int DEFAULT 0,
    isselect int DEFAULT 0,
    pushtype int DEFAULT 0,
    hhddns TEXT,
    hddmodel TEXT,
    nowtime TEXT,
    pushid TEXT,
    event_time TEXT
);

-- DBOpenHelper's dbVersion: a fresh copy needs no onUpgrade
PRAGMA user_version = 9;
