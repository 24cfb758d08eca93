-- Stand-in for the asset-management back end of the hospitality edition (not the product's server):
-- the data it starts with, loaded into a fresh in-memory H2 database at each start (see EamServer).
-- One organization (HOTEL) with its users, their groups, code lists, permissions, install parameters
-- and the settings that the app's sync downloads. Sign in as MARIA / Welcome1, tenant EAM_1,
-- organization HOTEL. The server knows no device: see EamServer for its device-licence gate.
-- Every value is text, as the app sends and reads it; NULL is no value.

SET IGNORECASE TRUE;

CREATE TABLE organizations (
    ORG_CODE VARCHAR, ORG_DESC VARCHAR, ORG_TIMEZONE VARCHAR, ORG_COMMON VARCHAR, PRIMARY KEY (ORG_CODE));
INSERT INTO organizations VALUES
    ('HOTEL', 'Harbour View Hotel', '0', '-'),
    ('*', 'All organizations', '0', '+');

-- usr_mobileadm '+' for a mobile administrator
CREATE TABLE users (
    USR_CODE VARCHAR, TENANT VARCHAR, PASSWORD VARCHAR, USR_DESC VARCHAR, USR_LANG VARCHAR, USR_GROUP VARCHAR,
    LOC_DATEFMT VARCHAR, USR_MOBILEADM VARCHAR, PRIMARY KEY (USR_CODE, TENANT));
INSERT INTO users VALUES
    ('MARIA', 'EAM_1', 'Welcome1', 'Maria Lopez', 'EN', 'HSKP', 'DD-MON-YYYY', '-'),
    ('ADMIN', 'EAM_1', 'Welcome1', 'Mobile Administrator', 'EN', 'ADMIN', 'DD-MON-YYYY', '+');

-- the organizations a user may sign in to, with the user's group there
CREATE TABLE userorgs (
    UOG_USER VARCHAR, UOG_ORG VARCHAR, UOG_GROUP VARCHAR, UOG_COMMON VARCHAR);
INSERT INTO userorgs VALUES
    ('MARIA', 'HOTEL', 'HSKP', '-'),
    ('ADMIN', 'HOTEL', 'ADMIN', '-');

CREATE TABLE version (
    PVS_VERSION VARCHAR, PVS_BUILD VARCHAR);
INSERT INTO version VALUES
    ('11.3.0', '7');

-- install parameters; FAAMOD 'ON' asks an electronic signer for a certificate
CREATE TABLE install (
    INS_CODE VARCHAR, INS_DESC VARCHAR, PRIMARY KEY (INS_CODE));
INSERT INTO install VALUES
    ('MOBAUDIT', 'NO'),
    ('GPSLSRCD', 'OFF'),
    ('S3STOR', 'OFF'),
    ('FAAMOD', 'ON');

-- configuration rows: 'S' for the system, 'U' for a group's layout; SVERSN_IPAD is the script version
-- that the app's CODEVERSION must equal; TCJOBH_IPHONE the housekeeping group's own layout of the work
-- order screen (the sync downloads group layouts)
CREATE TABLE settings (
    CFS_CODE VARCHAR, CFS_GROUP VARCHAR, CFS_USER VARCHAR, CFS_COMPTYPE VARCHAR, CFS_CONFIG VARCHAR, CFS_DESK VARCHAR,
    CFS_XMLCONFIG VARCHAR, CFS_UPDATED VARCHAR);
INSERT INTO settings VALUES
    ('SVERSN_IPAD', '*', '*', 'S', NULL, NULL, '11203', '2024-01-15 00:00:00.000'),
    ('DLSRVC_IPAD', '*', '*', 'S', NULL, NULL, 'NO', '2024-01-15 00:00:00.000'),
    ('TCJOBH_IPHONE', 'HSKP', '*', 'U', NULL, NULL, '{"version":11203,"sections":[{"name":"Work Order","hid":"NO","ro":"NO","mode":"",'
     || '"fields":[{"id":"EVT_CODE","lbl":"Work Order","type":"CHAR","def":"","ro":"YES","rq":"NO","len":"30","hid":"NO"},'
     || '{"id":"EVT_DESC","lbl":"Description","type":"CHAR","def":"","ro":"NO","rq":"YES","len":"80","hid":"NO"},'
     || '{"id":"EVT_OBJECT","lbl":"Room","type":"CHAR","def":"","ro":"YES","rq":"NO","len":"30","hid":"NO"},'
     || '{"id":"EVT_GUEST_NAME","lbl":"Guest","type":"CHAR","def":"","ro":"YES","rq":"NO","len":"80","hid":"NO"},'
     || '{"id":"EVT_MRC","lbl":"Department","type":"LOV","def":"","ro":"NO","rq":"YES","len":"30","hid":"NO"},'
     || '{"id":"EVT_SERVICE_PROBLEM_CODE","lbl":"Problem Code","type":"LOV","def":"","ro":"NO","rq":"YES","len":"30","hid":"NO"},'
     || '{"id":"EVT_STATUS","lbl":"Status","type":"LOV","def":"","ro":"NO","rq":"YES","len":"4","hid":"NO"},'
     || '{"id":"EVT_PRIORITY","lbl":"Priority","type":"LOV","def":"","ro":"NO","rq":"NO","len":"4","hid":"NO"}]}]}',
     '2024-01-15 00:00:00.000');

-- code lists (ESTP: the electronic signature types)
CREATE TABLE codes (
    UCO_ENTITY VARCHAR, UCO_RENTITY VARCHAR, UCO_CODE VARCHAR, UCO_DESC VARCHAR, UCO_RCODE VARCHAR, UCO_SYSTEM VARCHAR);
INSERT INTO codes VALUES
    ('EVST', 'EVST', 'R', 'Released', 'R', '+'),
    ('EVST', 'EVST', 'IP', 'In Progress', 'R', '-'),
    ('EVST', 'EVST', 'C', 'Completed', 'C', '+'),
    ('JBTP', 'JBTP', 'BRKD', 'Breakdown', 'BRKD', '+'),
    ('JBTP', 'JBTP', 'HK', 'Housekeeping request', 'MEC', '-'),
    ('JBPR', 'JBPR', '1', 'High', '1', '-'),
    ('JBPR', 'JBPR', '2', 'Normal', '2', '-'),
    ('ESTP', 'ESTP', 'APPR', 'Approval signature', '*', '+');

-- status changes a group may make: the app reads AUT_TYPE '+' as a grant and '-' as a denial; a new
-- work order starts from '-'
CREATE TABLE auth (
    AUT_ENTITY VARCHAR, AUT_RENTITY VARCHAR, AUT_TYPE VARCHAR, AUT_STATUS VARCHAR, AUT_STATNEW VARCHAR, AUT_GROUP VARCHAR,
    AUT_USER VARCHAR);
INSERT INTO auth VALUES
    ('EVNT', 'EVNT', '+', 'R', 'IP', 'HSKP', '*'),
    ('EVNT', 'EVNT', '+', 'IP', 'C', 'HSKP', '*'),
    ('EVNT', 'EVNT', '+', '-', 'R', 'HSKP', '*');

CREATE TABLE permissions (
    PRM_GROUP VARCHAR, PRM_FUNCTION VARCHAR, PRM_SELECT VARCHAR, PRM_INSERT VARCHAR, PRM_UPDATE VARCHAR,
    PRM_DELETE VARCHAR);
INSERT INTO permissions VALUES
    ('HSKP', 'WCJOBS', '?', '+', '*', NULL),
    ('HSKP', 'WCDOCW', '?', '+', '*', NULL),
    ('ADMIN', 'WCJOBS', '?', '+', '*', 'X'),
    ('ADMIN', 'WCDOCW', '?', '+', '*', 'X');

CREATE TABLE personnel (
    PER_CODE VARCHAR, PER_DESC VARCHAR, PER_USER VARCHAR, PER_ORG VARCHAR, PER_NOTUSED VARCHAR);
INSERT INTO personnel VALUES
    ('EMP01', 'Maria Lopez', 'MARIA', 'HOTEL', '-');

-- what the app's connector requests (MP0123, type insert) sent: one row per data field
CREATE TABLE connector (
    ID INT, DAOCLASS VARCHAR, USR_CODE VARCHAR, NAME VARCHAR, "VALUE" VARCHAR);
CREATE SEQUENCE connector_ids START WITH 1;
