-- Tables of route fi that FaLeaseContractRuleUpService reads and writes.
CREATE TABLE IF NOT EXISTS t_ai_recdatarule (
    fid BIGINT PRIMARY KEY,
    fbizapp VARCHAR NOT NULL,
    fisbak CHAR(1) NOT NULL
);

CREATE TABLE IF NOT EXISTS t_ai_amounttypeentry (
    fid BIGINT NOT NULL,
    fentryid BIGINT PRIMARY KEY,
    fseq INT,
    fmodifierid BIGINT,
    forgid BIGINT,
    fmasterid BIGINT,
    fnumber VARCHAR,
    fname VARCHAR
);

CREATE TABLE IF NOT EXISTS t_ai_amounttypeentry_l (
    fpkid VARCHAR PRIMARY KEY,
    fentryid BIGINT NOT NULL,
    flocaleid VARCHAR,
    fname VARCHAR
);

CREATE TABLE IF NOT EXISTS t_ai_rec_common_filter (
    fid BIGINT PRIMARY KEY,
    fmodifierid BIGINT,
    forgid BIGINT,
    fmasterid BIGINT,
    fnumber VARCHAR,
    fentity VARCHAR,
    fperiod VARCHAR,
    fbizdate VARCHAR,
    fbizorg VARCHAR,
    fpreset BOOLEAN,
    fdetailrule BOOLEAN
);

CREATE TABLE IF NOT EXISTS t_ai_rec_common_filter_l (
    fpkid VARCHAR PRIMARY KEY,
    fid BIGINT NOT NULL,
    flocaleid VARCHAR,
    fname VARCHAR
);

CREATE TABLE IF NOT EXISTS t_ai_rec_common_entry (
    fid BIGINT NOT NULL,
    fentryid BIGINT PRIMARY KEY,
    fseq INT,
    fbizassist0 VARCHAR
);

CREATE TABLE IF NOT EXISTS t_ai_acctfieldmapentry (
    fid BIGINT NOT NULL,
    fseq INT,
    fentryid BIGINT PRIMARY KEY,
    fdatatype VARCHAR,
    fentityid VARCHAR,
    ffieldname VARCHAR,
    ffieldkey VARCHAR
);

CREATE TABLE IF NOT EXISTS t_ai_recdataruleentry (
    fid BIGINT NOT NULL,
    fseq INT,
    fentryid BIGINT PRIMARY KEY,
    fdatatype VARCHAR,
    fbizobj VARCHAR,
    fdatafilterdesc VARCHAR,
    famounttype BIGINT,
    fdetailrule VARCHAR,
    fdatafilter_tag VARCHAR,
    fcommonfilter BIGINT,
    famount VARCHAR,
    famountexp_tag VARCHAR,
    fdisable VARCHAR
);
