-- Stand-in for the asset-management back end of the hospitality edition (not the product's server):
-- the work orders of the hotel's rooms and what goes with them, loaded after seed.sql into the same
-- fresh in-memory H2 database (see EamServer and EamWorkOrders). Room codes are those of the
-- housekeeping server (101-106 are MARIA's rooms there, 201-202 JOHN's).
-- Every value is text, as the app sends and reads it, except the work orders' dates and counters.

SET IGNORECASE TRUE;

-- which status changes need an electronic signature ('+'): completing a work order does
CREATE TABLE elecrec (
    ELR_RENTITY VARCHAR, ELR_STATUS VARCHAR, ELR_NEWSTATUS VARCHAR, ELR_SIGNATURE VARCHAR);
INSERT INTO elecrec VALUES
    ('EVNT', 'IP', 'C', '+');

-- the hotel's departments, which work orders are assigned to
CREATE TABLE departments (
    DEPARTMENT VARCHAR, DES_TEXT VARCHAR, MRC_ORG VARCHAR);
INSERT INTO departments VALUES
    ('HSKP', 'Housekeeping', 'HOTEL'),
    ('MAINT', 'Maintenance', 'HOTEL');

-- the service problem codes of the hotel
CREATE TABLE problemcodes (
    PROBLEMCODE VARCHAR, DESCRIPTION VARCHAR, PROBLEMCODEORG VARCHAR);
INSERT INTO problemcodes VALUES
    ('PLMB', 'Plumbing', 'HOTEL'),
    ('ELEC', 'Electrical', 'HOTEL'),
    ('HVAC', 'Heating and air conditioning', 'HOTEL'),
    ('FURN', 'Furniture', 'HOTEL');

-- the certificates that qualify a person to sign
CREATE TABLE certificates (
    CERTNO VARCHAR, CERTTP VARCHAR, QUALIFICATION VARCHAR, PER_USER VARCHAR);
INSERT INTO certificates VALUES
    ('C-100', 'SAFE', 'Safety inspector', 'MARIA'),
    ('C-200', 'HYGN', 'Hygiene officer', 'MARIA');
CREATE TABLE certtypes (
    CERTTP VARCHAR, DESCRIPTION VARCHAR);
INSERT INTO certtypes VALUES
    ('SAFE', 'Safety'),
    ('HYGN', 'Hygiene');

-- work orders: EVT_PERSON is the employee assigned (none: unassigned); FIRSTNAME, LASTNAME the
-- guest of the room; UPDATECOUNT counts the changes (an update must name the count it read)
CREATE TABLE workorders (
    EVT_CODE VARCHAR PRIMARY KEY, EVT_DESC VARCHAR, EVT_ORG VARCHAR, EVT_OBJECT VARCHAR, EVT_OBJECT_ORG VARCHAR,
    EVT_STATUS VARCHAR, EVT_JOBTYPE VARCHAR, EVT_PRIORITY VARCHAR, EVT_MRC VARCHAR, EVT_PERSON VARCHAR, EVT_SERVICE_PROBLEM_CODE VARCHAR,
    FIRSTNAME VARCHAR, LASTNAME VARCHAR, EVT_CREATEDBY VARCHAR, EVT_REPORTED TIMESTAMP, EVT_TARGET TIMESTAMP,
    EVT_ESUSER VARCHAR, EVT_ESTYPE VARCHAR, EVT_ESCERTNUM VARCHAR, EVT_ESCERTTYPE VARCHAR, EVT_EXTERNALDATE TIMESTAMP,
    UPDATECOUNT INT DEFAULT 0);
CREATE SEQUENCE workorder_codes START WITH 10010;
INSERT INTO workorders (EVT_CODE, EVT_DESC, EVT_ORG, EVT_OBJECT, EVT_OBJECT_ORG, EVT_STATUS, EVT_JOBTYPE, EVT_PRIORITY, EVT_MRC,
    EVT_PERSON, EVT_SERVICE_PROBLEM_CODE, FIRSTNAME, LASTNAME, EVT_CREATEDBY, EVT_REPORTED, EVT_TARGET) VALUES
    ('10001', 'Dripping tap in the bathroom', 'HOTEL', '101', 'HOTEL', 'R', 'HK', '2', 'MAINT', 'EMP01', 'PLMB', 'Anna', 'Berg',
        'MARIA', CURRENT_DATE - 1, CURRENT_DATE + 1),
    ('10002', 'Reading lamp does not switch on', 'HOTEL', '101', 'HOTEL', 'IP', 'HK', '1', 'MAINT', 'EMP01', 'ELEC', 'Anna', 'Berg',
        'MARIA', CURRENT_DATE - 2, CURRENT_DATE),
    ('10003', 'Air conditioning is noisy', 'HOTEL', '101', 'HOTEL', 'R', 'BRKD', '1', 'MAINT', NULL, 'HVAC', 'Anna', 'Berg',
        'ADMIN', CURRENT_DATE, CURRENT_DATE + 2),
    ('10004', 'Wardrobe door is loose', 'HOTEL', '103', 'HOTEL', 'R', 'HK', '2', 'HSKP', 'EMP01', 'FURN', 'Paul', 'Meyer',
        'MARIA', CURRENT_DATE - 3, CURRENT_DATE + 3),
    ('10005', 'Shower drains slowly', 'HOTEL', '201', 'HOTEL', 'R', 'HK', '2', 'MAINT', NULL, 'PLMB', NULL, NULL,
        'ADMIN', CURRENT_DATE - 1, CURRENT_DATE + 1);

-- documents, the work orders they belong to, and the uploaded files (by file name)
CREATE TABLE documents (
    DOC_CODE VARCHAR PRIMARY KEY, DOC_DESC VARCHAR, DOC_ORG VARCHAR, DOC_TYPE VARCHAR, DOC_FILENAME VARCHAR,
    DOC_FILETYPE VARCHAR);
CREATE SEQUENCE document_codes START WITH 20010;
CREATE TABLE docentities (
    DAE_DOCUMENT VARCHAR, DAE_RENTITY VARCHAR, DAE_CODE VARCHAR);
CREATE TABLE files (
    FILENAME VARCHAR PRIMARY KEY, CONTENT VARBINARY);
INSERT INTO documents VALUES
    ('20001', 'Photo of the tap', 'HOTEL', 'U', 'tap-101.png', 'PNG');
INSERT INTO docentities VALUES
    ('20001', 'EVNT', '10001');
-- a PNG of one blue pixel
INSERT INTO files VALUES
    ('tap-101.png', X'89504e470d0a1a0a0000000d4948445200000001000000010802000000907753de0000000c49444154789c63908b3a010001da0141a2cea82a0000000049454e44ae426082');
