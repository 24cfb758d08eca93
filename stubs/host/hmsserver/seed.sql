-- Stand-in for the housekeeping back end (not the product's server): the data it starts with, loaded
-- into a fresh in-memory H2 database at each start (see Store). One property (HOTEL) with its staff,
-- permissions, parameters, code lists, rooms, guests, work orders, lost and found items, notes,
-- messages and documents. Sign in as MARIA / Welcome1 (tenant HMS_1, the app's default when the
-- tenant is left blank).
-- Every value is text, as the app sends and reads it; NULL is no value. Dates are relative to
-- today: CURRENT_DATE - 1 is yesterday as a date (yyyy-MM-dd), FORMATDATETIME(CURRENT_DATE - 1, @TS)
-- its midnight as a timestamp, FORMATDATETIME(LOCALTIMESTAMP - INTERVAL '90' MINUTE, @TS) a time
-- 90 minutes ago. Text compares without regard to case.

SET IGNORECASE TRUE;
SET @TS = 'yyyy-MM-dd HH:mm:ss.SSS';
-- new record numbers: work orders, items, notes, documents (DOC...), cleanings (CL...)
CREATE SEQUENCE ids START WITH 10001;

CREATE TABLE properties (
    code VARCHAR, description VARCHAR, hoteldate VARCHAR, timezone VARCHAR, PRIMARY KEY (code));
INSERT INTO properties VALUES
    ('HOTEL', 'Harbour View Hotel', FORMATDATETIME(CURRENT_DATE, @TS), '0');

CREATE TABLE users (
    usercode VARCHAR, tenant VARCHAR, password VARCHAR, percode VARCHAR, name VARCHAR, housekeeping VARCHAR,
    "group" VARCHAR, property VARCHAR);
INSERT INTO users VALUES
    ('MARIA', 'HMS_1', 'Welcome1', 'EMP01', 'Maria Lopez', '+', 'HSKP', 'HOTEL'),
    ('JOHN', 'HMS_1', 'Welcome1', 'EMP02', 'John Park', '+', 'HSKP', 'HOTEL'),
    ('FRONTDESK', 'HMS_1', 'Welcome1', 'EMP09', 'Front Desk', '-', 'FRONT', 'HOTEL'),
    ('PETER', 'HMS_1', 'Welcome1', 'EMP03', 'Peter Hall', '+', 'HSKPRO', 'HOTEL');

CREATE TABLE registrations (
    registrationCode VARCHAR, tenant VARCHAR);
INSERT INTO registrations VALUES
    ('HKREG7', 'HMS_1');

CREATE TABLE version (
    PVS_VERSION VARCHAR, PVS_BUILD VARCHAR, PVS_PATCH VARCHAR);
INSERT INTO version VALUES
    ('2024.3', '2024.3.1', NULL);

CREATE TABLE permissions (
    PRM_FUNCTION VARCHAR, PRM_UPDATE VARCHAR, PRM_INSERT VARCHAR, PRM_SELECT VARCHAR, PRM_GROUP VARCHAR);
INSERT INTO permissions VALUES
    ('HSRMSU', '*', '+', '?', 'HSKP'),
    ('HSJOBS', '*', '+', '?', 'HSKP'),
    ('OSLFND', '*', '+', '?', 'HSKP'),
    ('HSUSER', '*', '+', '?', 'HSKP'),
    ('HSRMSU', NULL, NULL, '?', 'FRONT'),
    ('HSJOBS', NULL, NULL, '?', 'FRONT'),
    ('OSLFND', NULL, NULL, '?', 'FRONT'),
    ('HSRMSU', '*', '+', '?', 'HSKPRO'),
    ('HSJOBS', '*', '+', '?', 'HSKPRO'),
    ('OSLFND', NULL, NULL, '?', 'HSKPRO');

CREATE TABLE params (
    organization VARCHAR, parameter VARCHAR, "value" VARCHAR, description VARCHAR, module VARCHAR);
INSERT INTO params VALUES
    ('HOTEL', 'HSKPGPREF', 'PILLOW,AMEN', 'Preference categories shown to housekeeping', 'HSKP'),
    ('HOTEL', 'HSKPMOBILEONERMASSIGNMENT', 'No', 'One room at a time on the mobile app', 'HSKP'),
    ('HOTEL', 'NRG', 'Yes', 'Non-registered guests', 'HSKP'),
    ('HOTEL', 'NRGMOBILEDISPLAY', 'Yes', 'Show non-registered guests on the mobile app', 'HSKP'),
    ('HOTEL', 'HSKPAPPSHIDEVIPVALUE', 'None', 'Who does not see VIP levels', 'HSKP'),
    ('HOTEL', 'HSKPAPPSHOWSERVICETYPE', 'Yes', 'Show service types', 'HSKP'),
    ('HOTEL', 'HSKPAPPSOCCUPIEDTOVACANT', 'Yes', 'Occupied rooms departing today become vacant', 'HSKP'),
    ('HOTEL', 'CURRENCY', 'USD', 'Property currency', 'FIN');

CREATE TABLE codes (
    codetypevalue VARCHAR, codevalue VARCHAR, description VARCHAR, status VARCHAR, categorycode VARCHAR,
    PRIMARY KEY (codetypevalue, codevalue));
INSERT INTO codes VALUES
    ('HKRMST', 'CLEAN', 'Clean', 'ACTIVE', NULL),
    ('HKRMST', 'DIRTY', 'Dirty', 'ACTIVE', NULL),
    ('HKRMST', 'INSPCT', 'Inspected', 'ACTIVE', NULL),
    ('HKRMST', 'TRNDWN', 'Turndown', 'ACTIVE', NULL),
    ('HKRMST', 'PICKUP', 'Pick up', 'INACTIVE', NULL),
    ('HKSTAT', 'OCCP', 'Occupied', 'ACTIVE', NULL),
    ('HKSTAT', 'VAC', 'Vacant', 'ACTIVE', NULL),
    ('HKSTAT', 'OOS', 'Out of service', 'ACTIVE', NULL),
    ('HKSTAT', 'MRH', 'Maintenance room hold', 'ACTIVE', NULL),
    ('HKSVTY', 'FULL', 'Full service', 'ACTIVE', NULL),
    ('HKSVTY', 'LIGHT', 'Light service', 'ACTIVE', NULL),
    ('HKSVTY', 'NOSVC', 'No service', 'ACTIVE', NULL),
    ('EMDEPT', 'HSK', 'Housekeeping', 'ACTIVE', NULL),
    ('EMDEPT', 'ENG', 'Engineering', 'ACTIVE', NULL),
    ('EMDEPT', 'FO', 'Front office', 'ACTIVE', NULL),
    ('WOSTAT', 'OPEN', 'Open', 'ACTIVE', NULL),
    ('WOSTAT', 'INPRG', 'In progress', 'ACTIVE', NULL),
    ('WOSTAT', 'COMP', 'Completed', 'ACTIVE', NULL),
    ('HSKPA', 'CS', 'Cleaning started', 'ACTIVE', NULL),
    ('HSKPA', 'SR', 'Service refused', 'ACTIVE', NULL),
    ('HSKPA', 'DND', 'Do not disturb', 'ACTIVE', NULL),
    ('HSKPA', 'PC', 'Priority clean', 'ACTIVE', NULL),
    ('HSKPA', 'RL', 'Return later', 'ACTIVE', NULL),
    ('HSKPA', 'IS', 'Inspection started', 'ACTIVE', NULL),
    ('HSKPA', 'I', 'Interrupted', 'ACTIVE', NULL),
    ('HSKPA', 'OC', 'Occupied clean', 'ACTIVE', NULL),
    ('HSKPA', 'VC', 'Vacant clean', 'ACTIVE', NULL),
    ('HSKPA', 'IC', 'Inspection complete', 'ACTIVE', NULL),
    ('VIP', 'VIP1', 'VIP level 1', 'ACTIVE', NULL),
    ('VIP', 'VIP2', 'VIP level 2', 'ACTIVE', NULL),
    ('LOSTST', 'HOLD', 'In storage', 'ACTIVE', NULL),
    ('LOSTST', 'RET', 'Returned', 'ACTIVE', NULL),
    ('LOSTST', 'DISC', 'Discarded', 'ACTIVE', NULL),
    ('LOSTTY', 'JEWL', 'Jewellery', 'ACTIVE', NULL),
    ('LOSTTY', 'ELEC', 'Electronics', 'ACTIVE', NULL),
    ('LOSTTY', 'CLTH', 'Clothing', 'ACTIVE', NULL),
    ('LOSTTY', 'DOCS', 'Documents', 'ACTIVE', NULL),
    ('COMCAT', 'GEN', 'General', 'ACTIVE', NULL),
    ('COMCAT', 'HSK', 'Housekeeping', 'ACTIVE', NULL),
    ('COMCAT', 'VIP', 'VIP handling', 'ACTIVE', NULL),
    ('NOTESRC', 'HSKP', 'Housekeeping', 'ACTIVE', NULL),
    ('NOTESRC', 'FO', 'Front office', 'ACTIVE', NULL),
    ('CONTRY', 'US', 'United States', 'ACTIVE', NULL),
    ('CONTRY', 'CA', 'Canada', 'ACTIVE', NULL),
    ('CONTRY', 'GB', 'United Kingdom', 'ACTIVE', NULL),
    ('STPRCD', 'NY', 'New York', 'ACTIVE', 'US'),
    ('STPRCD', 'CA', 'California', 'ACTIVE', 'US'),
    ('STPRCD', 'ON', 'Ontario', 'ACTIVE', 'CA'),
    ('STPRCD', 'QC', 'Quebec', 'ACTIVE', 'CA');

CREATE TABLE zips (
    postalcode VARCHAR, city VARCHAR, stateprovince VARCHAR, statedesc VARCHAR, country VARCHAR, countrydesc VARCHAR);
INSERT INTO zips VALUES
    ('10001', 'New York', 'NY', 'New York', 'US', 'United States'),
    ('94105', 'San Francisco', 'CA', 'California', 'US', 'United States'),
    ('M5V 2T6', 'Toronto', 'ON', 'Ontario', 'CA', 'Canada'),
    ('H2Y 1C6', 'Montreal', 'QC', 'Quebec', 'CA', 'Canada');

CREATE TABLE rooms (
    code VARCHAR, property VARCHAR, description VARCHAR, roomtypecode VARCHAR, roomtypename VARCHAR, status VARCHAR,
    houseKeepingStatus VARCHAR, frontDeskStatus VARCHAR, doNotDisturb VARCHAR, sendpriority VARCHAR,
    attendantinroom VARCHAR, serviceType VARCHAR, empAssigned VARCHAR, roompoints VARCHAR, lastcleaned VARCHAR,
    updateCount VARCHAR, action VARCHAR, cleaningtime VARCHAR, turndowntime VARCHAR, mrhdesc VARCHAR,
    mrhenddate VARCHAR, scheduledroommove VARCHAR, excludevacantroomstatus VARCHAR, PRIMARY KEY (code));
INSERT INTO rooms VALUES
    ('101', 'HOTEL', 'King room, sea view', 'KNG', 'King', 'DIRTY', 'OCCP', 'OCCP', 'false', '0', '-', 'FULL', 'EMP01', '3', FORMATDATETIME(CURRENT_DATE - 1, @TS), '4', NULL, '09:30', '19:00', NULL, NULL, '-', NULL),
    ('102', 'HOTEL', 'Queen room', 'QN', 'Queen', 'CLEAN', 'VAC', 'VAC', 'false', '0', '-', 'FULL', 'EMP01', '2', FORMATDATETIME(LOCALTIMESTAMP - INTERVAL '90' MINUTE, @TS), '2', 'VC', '10:00', NULL, NULL, NULL, '-', NULL),
    ('103', 'HOTEL', 'King room, garden', 'KNG', 'King', 'DIRTY', 'OCCP', 'OCCP', 'true', '1', '-', 'LIGHT', 'EMP01', '3', FORMATDATETIME(CURRENT_DATE - 1, @TS), '6', NULL, '11:00', '20:00', NULL, NULL, '+', NULL),
    ('104', 'HOTEL', 'Junior suite', 'STE', 'Suite', 'INSPCT', 'VAC', 'VAC', 'false', '0', '-', 'FULL', 'EMP01', '5', FORMATDATETIME(CURRENT_DATE - 1, @TS), '1', NULL, NULL, NULL, NULL, NULL, '-', 'TRNDWN'),
    ('105', 'HOTEL', 'Queen room', 'QN', 'Queen', 'DIRTY', 'OOS', 'VAC', 'false', '0', '-', 'NOSVC', 'EMP01', '2', FORMATDATETIME(CURRENT_DATE - 4, @TS), '3', NULL, NULL, NULL, NULL, NULL, '-', NULL),
    ('106', 'HOTEL', 'King room', 'KNG', 'King', 'DIRTY', 'MRH', 'VAC', 'false', '0', '-', 'NOSVC', 'EMP01', '3', FORMATDATETIME(CURRENT_DATE - 6, @TS), '2', NULL, NULL, NULL, 'Carpet replacement', FORMATDATETIME(CURRENT_DATE + 2, @TS), '-', NULL),
    ('201', 'HOTEL', 'King room', 'KNG', 'King', 'DIRTY', 'OCCP', 'OCCP', 'false', '0', '+', 'FULL', 'EMP02', '3', FORMATDATETIME(CURRENT_DATE - 1, @TS), '3', 'DND', '10:30', NULL, NULL, NULL, '-', NULL),
    ('202', 'HOTEL', 'Queen room', 'QN', 'Queen', 'CLEAN', 'VAC', 'VAC', 'false', '0', '-', 'FULL', 'EMP02', '2', FORMATDATETIME(CURRENT_DATE - 1, @TS), '1', NULL, NULL, NULL, NULL, NULL, '-', NULL);

CREATE TABLE reservations (
    reservationstayid VARCHAR, room VARCHAR, property VARCHAR, confirmationnumber VARCHAR,
    reservationstatus VARCHAR, pmsstatus VARCHAR, primaryguest VARCHAR, firstname VARCHAR, lastname VARCHAR,
    secondlastname VARCHAR, aliasfirstname VARCHAR, aliaslastname VARCHAR, arrivaldate VARCHAR,
    departuredate VARCHAR, arrivaltime VARCHAR, departuretime VARCHAR, hotelarrivaltime VARCHAR,
    hoteldeparturetime VARCHAR, viplevel VARCHAR, rewardsnumber VARCHAR, loyaltynumber VARCHAR, resshareid VARCHAR,
    adults VARCHAR, children VARCHAR, incognito VARCHAR, incognitoauthorization VARCHAR, nrg VARCHAR, vvip VARCHAR,
    vvipauthorization VARCHAR, maskguestname VARCHAR, updated VARCHAR);
INSERT INTO reservations VALUES
    ('S1001', '101', 'HOTEL', 'C5001', 'INHOUSE', 'INHOUSE', '+', 'Anna', 'Keller', NULL, NULL, NULL, FORMATDATETIME(CURRENT_DATE - 2, @TS), FORMATDATETIME(CURRENT_DATE + 1, @TS), '1500', '1100', '1500', '1100', NULL, 'RW1001', NULL, 'SH1001', '2', '0', '-', '+', '-', '-', '+', '-', FORMATDATETIME(LOCALTIMESTAMP - INTERVAL '600' MINUTE, @TS)),
    ('S1001', '101', 'HOTEL', 'C5001', 'INHOUSE', 'INHOUSE', '-', 'Paul', 'Keller', NULL, NULL, NULL, FORMATDATETIME(CURRENT_DATE - 2, @TS), FORMATDATETIME(CURRENT_DATE + 1, @TS), '1500', '1100', '1500', '1100', NULL, NULL, NULL, 'SH1001', '2', '0', '-', '+', '-', '-', '+', '-', FORMATDATETIME(LOCALTIMESTAMP - INTERVAL '600' MINUTE, @TS)),
    ('S1003', '103', 'HOTEL', 'C5003', 'INHOUSE', 'INHOUSE', '+', 'Sofia', 'Rossi', 'Bianchi', NULL, NULL, FORMATDATETIME(CURRENT_DATE - 3, @TS), FORMATDATETIME(CURRENT_DATE, @TS), '1400', '1200', '1400', '1200', 'VIP1', NULL, 'LY3003', NULL, '1', '0', '-', '+', '-', '+', '+', '-', FORMATDATETIME(LOCALTIMESTAMP - INTERVAL '300' MINUTE, @TS)),
    ('S1004', '103', 'HOTEL', 'C5004', 'CONFIRMED', 'PREREG', '+', 'Wei', 'Chen', NULL, NULL, NULL, FORMATDATETIME(CURRENT_DATE, @TS), FORMATDATETIME(CURRENT_DATE + 2, @TS), '1700', '1100', '1700', '1100', NULL, NULL, NULL, NULL, '2', '1', '-', '+', '-', '-', '+', '-', FORMATDATETIME(LOCALTIMESTAMP - INTERVAL '200' MINUTE, @TS)),
    ('S1002', '102', 'HOTEL', 'C5002', 'CONFIRMED', 'CNFRMD', '+', 'Liam', 'Brown', NULL, NULL, NULL, FORMATDATETIME(CURRENT_DATE, @TS), FORMATDATETIME(CURRENT_DATE + 3, @TS), '1600', '1200', '1600', '1200', NULL, NULL, NULL, NULL, '1', '0', '-', '+', '-', '-', '+', '-', FORMATDATETIME(LOCALTIMESTAMP - INTERVAL '100' MINUTE, @TS)),
    ('S1005', '104', 'HOTEL', 'C5005', 'CHKOUT', 'CHKOUT', '+', 'Omar', 'Haddad', NULL, NULL, NULL, FORMATDATETIME(CURRENT_DATE - 3, @TS), FORMATDATETIME(CURRENT_DATE, @TS), '1500', '0900', '1500', '0900', NULL, NULL, NULL, NULL, '1', '0', '-', '+', '-', '-', '+', '-', FORMATDATETIME(LOCALTIMESTAMP - INTERVAL '120' MINUTE, @TS)),
    ('S1006', '201', 'HOTEL', 'C5006', 'INHOUSE', 'INHOUSE', '+', 'Eva', 'Novak', NULL, 'Jane', 'Doe', FORMATDATETIME(CURRENT_DATE - 1, @TS), FORMATDATETIME(CURRENT_DATE + 2, @TS), '1300', '1100', '1300', '1100', NULL, NULL, NULL, NULL, '1', '0', '+', '-', '+', '-', '+', '-', FORMATDATETIME(LOCALTIMESTAMP - INTERVAL '900' MINUTE, @TS));

CREATE TABLE preferences (
    reservationstayid VARCHAR, categorycode VARCHAR, preferencedesc VARCHAR, descriptorcode VARCHAR,
    descriptordesc VARCHAR, descriptordetails VARCHAR);
INSERT INTO preferences VALUES
    ('S1001', 'PILLOW', 'Pillow', 'FEATH', 'Feather', 'Two extra pillows'),
    ('S1001', 'AMEN', 'Amenities', 'FRUIT', NULL, 'Fruit basket on arrival'),
    ('S1001', 'FOOD', 'Dietary', 'VEG', 'Vegetarian', NULL),
    ('S1003', 'PILLOW', 'Pillow', 'FOAM', 'Foam', 'Hypoallergenic'),
    ('S1004', 'AMEN', 'Amenities', 'FLWR', 'Flowers', 'Fresh flowers before arrival');

CREATE TABLE notes (
    commentID VARCHAR, reservationStayID VARCHAR, propertyCode VARCHAR, categoryCode VARCHAR, source VARCHAR,
    note VARCHAR, privateNote VARCHAR, printOnHousekeeping VARCHAR, printOnConfirmation VARCHAR,
    displayOnCheckIn VARCHAR, displayOnCheckOut VARCHAR, displayOnReservationRetrieval VARCHAR, updateCount VARCHAR,
    categoryCodeDesc VARCHAR, sourceDesc VARCHAR, PRIMARY KEY (commentID));
INSERT INTO notes (
    commentID, reservationStayID, propertyCode, categoryCode, source, note, privateNote, printOnHousekeeping,
    printOnConfirmation, displayOnCheckIn, displayOnCheckOut, displayOnReservationRetrieval, updateCount) VALUES
    ('7001', 'S1001', 'HOTEL', 'HSK', 'FO', 'Guest prefers service after 2 pm', 'false', 'true', 'false', 'false', 'false', 'false', '0'),
    ('7002', 'S1003', 'HOTEL', 'VIP', 'FO', 'Welcome amenity to be placed before 4 pm', 'false', 'true', 'false', 'true', 'false', 'false', '0');

CREATE TABLE messages (
    reservationstayid VARCHAR, property VARCHAR, topic VARCHAR, reservationmessage VARCHAR,
    typecode_display VARCHAR, toguest VARCHAR, fromguest VARCHAR, phone VARCHAR, completed VARCHAR,
    cancelled VARCHAR, urgent VARCHAR, reminderdate VARCHAR, receiveddate VARCHAR, departmentcode VARCHAR);
INSERT INTO messages VALUES
    ('S1001', 'HOTEL', 'Extra towels', 'Please bring two extra bath towels', 'Request', 'Anna Keller', 'Front desk', '555-0101', '-', '-', '+', FORMATDATETIME(LOCALTIMESTAMP + INTERVAL '60' MINUTE, @TS), FORMATDATETIME(LOCALTIMESTAMP - INTERVAL '30' MINUTE, @TS), 'HSK'),
    ('S1001', 'HOTEL', 'Parcel', 'A parcel is waiting at the front desk', 'Message', 'Anna Keller', 'Concierge', NULL, '+', '-', '-', NULL, FORMATDATETIME(CURRENT_DATE, @TS), 'FO'),
    ('S1003', 'HOTEL', 'Late checkout', 'Late checkout approved until 2 pm', 'Message', 'Sofia Rossi', 'Front desk', NULL, '-', '-', '-', NULL, FORMATDATETIME(CURRENT_DATE - 1, @TS), 'FO');

CREATE TABLE propmessages (
    pagetitle VARCHAR, property VARCHAR, startdate VARCHAR, enddate VARCHAR, msgtopic VARCHAR, department VARCHAR,
    messagedetails VARCHAR, updated VARCHAR, isavailmsg VARCHAR, iseventcalender VARCHAR, urgent VARCHAR,
    showonbanner VARCHAR, showonmobileapps VARCHAR);
INSERT INTO propmessages VALUES
    ('PM1001', 'HOTEL', FORMATDATETIME(CURRENT_DATE - 1, @TS), FORMATDATETIME(CURRENT_DATE + 5, @TS), 'Fire drill', 'HSK', 'Fire drill at 10:00 on floor 2. Leave carts at the service elevator.', FORMATDATETIME(CURRENT_DATE - 1, @TS), '+', '+', '+', '+', '+'),
    ('PM1002', 'HOTEL', FORMATDATETIME(CURRENT_DATE, @TS), FORMATDATETIME(CURRENT_DATE + 2, @TS), 'Linen delivery delayed', 'HSK', 'The linen delivery is delayed until noon.', FORMATDATETIME(LOCALTIMESTAMP - INTERVAL '60' MINUTE, @TS), '+', '-', '-', '-', '+'),
    ('PM1003', 'HOTEL', FORMATDATETIME(CURRENT_DATE - 1, @TS), FORMATDATETIME(CURRENT_DATE + 7, @TS), 'Elevator B maintenance', 'ENG', 'Elevator B is out of service for maintenance.', FORMATDATETIME(CURRENT_DATE - 1, @TS), '+', '-', '-', '-', '+'),
    ('PM1004', 'HOTEL', FORMATDATETIME(CURRENT_DATE - 1, @TS), FORMATDATETIME(CURRENT_DATE + 7, @TS), 'Front office rota', 'FO', 'The new front office rota is on the board.', FORMATDATETIME(CURRENT_DATE - 1, @TS), '+', '-', '-', '-', '-'),
    ('PM1005', 'HOTEL', FORMATDATETIME(CURRENT_DATE - 10, @TS), FORMATDATETIME(CURRENT_DATE - 5, @TS), 'Pool closed', 'ENG', 'The pool is closed for cleaning.', FORMATDATETIME(CURRENT_DATE - 10, @TS), '+', '-', '-', '-', '+');

CREATE TABLE reasons (
    reasoncode VARCHAR, reasoncodedesc VARCHAR, outofinventory VARCHAR, categorycode VARCHAR, property VARCHAR);
INSERT INTO reasons VALUES
    ('LEAK', 'Water leak', 'N', 'OOO', 'HOTEL'),
    ('BULB', 'Light bulb', 'N', 'GEN', 'HOTEL'),
    ('PAINT', 'Paint damage', 'N', 'GEN', 'HOTEL'),
    ('FLOOD', 'Flooded room', 'Y', 'OOI', 'HOTEL'),
    ('OOINV', 'Out of Inventory', 'Y', 'OOI', 'HOTEL');

CREATE TABLE wodefaults (
    property VARCHAR, autoComplete VARCHAR, minor VARCHAR, serviceType VARCHAR, roomStatus VARCHAR,
    outOfOrder VARCHAR, urgentWorkOrder VARCHAR, status VARCHAR, outOfInventory VARCHAR, suiteComponent VARCHAR);
INSERT INTO wodefaults VALUES
    ('HOTEL', 'false', 'false', 'FULL', 'DIRTY', 'false', 'false', 'OPEN', 'false', 'false');

CREATE TABLE workorders (
    code VARCHAR, property VARCHAR, roomCode VARCHAR, roomDesc VARCHAR, reason VARCHAR, reasonDesc VARCHAR,
    workOrderDesc VARCHAR, workOrderStatus VARCHAR, status VARCHAR, department VARCHAR, minor VARCHAR,
    urgentWorkOrder VARCHAR, autoComplete VARCHAR, outOfOrder VARCHAR, outOfInventory VARCHAR,
    suiteComponent VARCHAR, startDate VARCHAR, plannedEndDate VARCHAR, originalEndDate VARCHAR, hotelDate VARCHAR,
    person VARCHAR, roomStatus VARCHAR, serviceType VARCHAR, note VARCHAR, updateCount VARCHAR, PRIMARY KEY (code));
INSERT INTO workorders VALUES
    ('3000', 'HOTEL', '101', 'King room, sea view', 'PAINT', 'Paint damage', 'Touch up paint by the door', 'COMP', 'COMP', 'ENG', 'true', 'false', 'true', 'false', 'false', 'false', CURRENT_DATE - 5, CURRENT_DATE - 4, CURRENT_DATE - 4, CURRENT_DATE - 5, 'Tom Fixer', 'CLEAN', 'FULL', NULL, '2'),
    ('3001', 'HOTEL', '105', 'Queen room', 'LEAK', 'Water leak', 'Bathroom sink leaking', 'INPRG', 'INPRG', 'ENG', 'false', 'true', 'false', 'true', 'false', 'false', CURRENT_DATE - 1, CURRENT_DATE + 1, CURRENT_DATE + 1, CURRENT_DATE - 1, 'Tom Fixer', 'DIRTY', 'FULL', 'Plumber booked for the afternoon', '0'),
    ('3002', 'HOTEL', '101', 'King room, sea view', 'BULB', 'Light bulb', 'Replace bedside lamp bulb', 'OPEN', 'OPEN', 'ENG', 'true', 'false', 'false', 'false', 'false', 'false', CURRENT_DATE, CURRENT_DATE, CURRENT_DATE, CURRENT_DATE, NULL, 'CLEAN', 'FULL', NULL, '0');

CREATE TABLE lostfound (
    itemId VARCHAR, property VARCHAR, room VARCHAR, pmsConfirmationNumber VARCHAR, itemName VARCHAR,
    itemDesc VARCHAR, itemType VARCHAR, notes VARCHAR, contactFirstName VARCHAR, contactLastName VARCHAR,
    phoneNumber VARCHAR, dateFound VARCHAR, locationFound VARCHAR, foundByType VARCHAR, foundByFirstName VARCHAR,
    foundByLastName VARCHAR, reportedFound VARCHAR, storageLocation VARCHAR, controlNumber VARCHAR,
    dateLost VARCHAR, locationLost VARCHAR, lostByFirstName VARCHAR, lostByLastName VARCHAR, reportedLost VARCHAR,
    returnStatus VARCHAR, updateCount VARCHAR, itemTypeDesc VARCHAR, dateReturned VARCHAR, discardLocation VARCHAR,
    repLostByFirstName VARCHAR, repLostByLastName VARCHAR, returnConFirstName VARCHAR, returnConLastName VARCHAR,
    returnAddress VARCHAR, returnInformation VARCHAR, returnStatusDesc VARCHAR, city VARCHAR, stateProvince VARCHAR,
    stateProvinceCode VARCHAR, zip VARCHAR, country VARCHAR, countryDesc VARCHAR, emailAddress VARCHAR,
    PRIMARY KEY (itemId));
INSERT INTO lostfound (
    itemId, property, room, pmsConfirmationNumber, itemName, itemDesc, itemType, notes, contactFirstName,
    contactLastName, phoneNumber, dateFound, locationFound, foundByType, foundByFirstName, foundByLastName,
    reportedFound, storageLocation, controlNumber, dateLost, locationLost, lostByFirstName, lostByLastName,
    reportedLost, returnStatus, updateCount) VALUES
    ('5001', 'HOTEL', '101', 'C5001', 'Gold ring', 'Thin gold ring with a blue stone', 'JEWL', 'Found under the bed', 'Anna', 'Keller', '555-0101', CURRENT_DATE - 1, 'Bedroom', 'Employee', 'Maria', 'Lopez', 'true', 'Safe 2', 'LF-0001', NULL, NULL, NULL, NULL, NULL, 'HOLD', '0'),
    ('5002', 'HOTEL', '101', 'C5001', 'Phone charger', 'White USB-C charger', 'ELEC', NULL, 'Anna', 'Keller', '555-0101', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, CURRENT_DATE - 1, 'Desk', 'Anna', 'Keller', 'true', 'HOLD', '0'),
    ('5003', 'HOTEL', '104', 'C5005', 'Scarf', 'Red wool scarf', 'CLTH', 'Left in the wardrobe', 'Omar', 'Haddad', NULL, CURRENT_DATE, 'Wardrobe', 'Employee', 'Maria', 'Lopez', 'true', 'Housekeeping office', 'LF-0002', NULL, NULL, NULL, NULL, NULL, 'HOLD', '0'),
    ('5004', 'HOTEL', '201', 'C5006', 'Passport', 'Passport in a brown leather cover', 'DOCS', NULL, 'Eva', 'Novak', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, CURRENT_DATE, 'Safe', 'Eva', 'Novak', 'true', 'HOLD', '0'),
    ('5005', 'HOTEL', '101', 'C4990', 'Umbrella', 'Black folding umbrella', 'CLTH', NULL, 'Ken', 'Ito', NULL, CURRENT_DATE - 20, 'Wardrobe', 'Employee', 'Maria', 'Lopez', 'true', 'Housekeeping office', 'LF-0003', NULL, NULL, NULL, NULL, NULL, 'HOLD', '0');

CREATE TABLE cleanings (
    reference VARCHAR, code VARCHAR, property VARCHAR, empAssigned VARCHAR, action VARCHAR, attempts VARCHAR,
    startRoomStatus VARCHAR, endRoomStatus VARCHAR, scheduledReturnTime VARCHAR, actionUpdateCount VARCHAR,
    interrupted VARCHAR, startCleaningActionTime VARCHAR, endCleaningActionTime VARCHAR, hotelDate VARCHAR,
    PRIMARY KEY (reference));
INSERT INTO cleanings VALUES
    ('CL8001', '102', 'HOTEL', 'EMP01', 'VC', '1', 'DIRTY', 'CLEAN', NULL, '1', 'false', FORMATDATETIME(LOCALTIMESTAMP - INTERVAL '120' MINUTE, @TS), FORMATDATETIME(LOCALTIMESTAMP - INTERVAL '90' MINUTE, @TS), CURRENT_DATE),
    ('CL8002', '201', 'HOTEL', 'EMP02', 'DND', '1', 'DIRTY', NULL, FORMATDATETIME(LOCALTIMESTAMP + INTERVAL '60' MINUTE, @TS), '0', 'false', FORMATDATETIME(LOCALTIMESTAMP - INTERVAL '20' MINUTE, @TS), NULL, CURRENT_DATE);

CREATE TABLE documents (
    docID VARCHAR, docDesc VARCHAR, docType VARCHAR, filename VARCHAR, property VARCHAR, PRIMARY KEY (docID));
INSERT INTO documents VALUES
    ('DOC9001', 'Leak under the sink', 'U', 'sink_leak.png', 'HOTEL'),
    ('DOC9002', 'Ring as found', 'U', 'gold_ring.png', 'HOTEL');

CREATE TABLE doclinks (
    docID VARCHAR, rentity VARCHAR, code VARCHAR, property VARCHAR);
INSERT INTO doclinks VALUES
    ('DOC9001', 'JOBS', '3001', 'HOTEL'),
    ('DOC9002', 'LTFD', '5001', 'HOTEL');
-- registered devices and advanced login: authorization codes waiting to be traded, and the API
-- sessions (access tokens) they opened; then the uploaded files. Keys, codes, tokens and file
-- names match exactly.
SET IGNORECASE FALSE;
CREATE TABLE devices (deviceID VARCHAR, appID VARCHAR, tenant VARCHAR, consumerKey VARCHAR, secretKey VARCHAR);
CREATE TABLE oauthcodes (
    code VARCHAR PRIMARY KEY, usercode VARCHAR, tenant VARCHAR, consumerKey VARCHAR, redirectUri VARCHAR, codeChallenge VARCHAR);
CREATE TABLE apisessions (token VARCHAR PRIMARY KEY, usercode VARCHAR, tenant VARCHAR, consumerKey VARCHAR);

-- uploaded files by name; the two documents' pictures are 64x48 PNGs of one colour
CREATE TABLE files (name VARCHAR PRIMARY KEY, data BLOB);
INSERT INTO files VALUES
    ('sink_leak.png', X'89504E470D0A1A0A0000000D49484452000000400000003008020000002E29EB480000005349444154785EEDCF410D002010C03014610DBBC8410002964B9AF4B5DFD63E77B4F5A7590CD40CD40CD40CD40CD40CD40CD40CD40CD40CD40CD40CD40CD40CD40CD40CD40CD40CD40CD40CD40CD40CD40CD41E562A7D0057D998CC0000000049454E44AE426082'),
    ('gold_ring.png', X'89504E470D0A1A0A0000000D49484452000000400000003008020000002E29EB480000008249444154785ED5C8310D000008C0B049C1FF8524A420600A96F42AB79386AB05570BAE165C2DB85A70B5E06AC1D582AB05570BAE165C2DB85A70B5E06AC1D582AB05570BAE165C2DB85A70B5E06AC1D582AB05570BAE165C2DB85A70B5E06AC1D582AB05570BAE165C2DB85A70B5E06AC1D582AB05570BAE165C2DB85A70B5E06A799DEC412DB8FC4C890000000049454E44AE426082');
