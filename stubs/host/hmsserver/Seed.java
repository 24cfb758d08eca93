/*
 * Stand-in for the housekeeping back end (not the product's server): the data it starts with. One
 * property (HOTEL) with its staff, permissions, parameters, code lists, rooms, guests, work orders,
 * lost and found items, notes, messages and documents. Dates are relative to today (see
 * Store.table). Sign in as MARIA / Welcome1 (tenant HMS_1, the app's default when the tenant is
 * left blank).
 */
package hmsserver;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

final class Seed {
    private Seed() {
    }

    static Store create() {
        Store s = new Store();
        s.table("properties", "code|description|hoteldate|timezone",
                "HOTEL|Harbour View Hotel|@D0|0");
        s.table("users", "usercode|tenant|password|percode|name|housekeeping|group|property",
                "MARIA|HMS_1|Welcome1|EMP01|Maria Lopez|+|HSKP|HOTEL",
                "JOHN|HMS_1|Welcome1|EMP02|John Park|+|HSKP|HOTEL",
                "FRONTDESK|HMS_1|Welcome1|EMP09|Front Desk|-|FRONT|HOTEL");
        s.table("registrations", "registrationCode|tenant",
                "HKREG7|HMS_1");
        s.table("version", "PVS_VERSION|PVS_BUILD|PVS_PATCH",
                "2024.3|2024.3.1|");
        s.table("permissions", "PRM_FUNCTION|PRM_UPDATE|PRM_INSERT|PRM_SELECT|PRM_GROUP",
                "HSRMSU|*|+|?|HSKP",
                "HSJOBS|*|+|?|HSKP",
                "OSLFND|*|+|?|HSKP",
                "HSUSER|*|+|?|HSKP",
                "HSRMSU|||?|FRONT",
                "HSJOBS|||?|FRONT",
                "OSLFND|||?|FRONT");
        s.table("params", "organization|parameter|value|description|module",
                "HOTEL|HSKPGPREF|PILLOW,AMEN|Preference categories shown to housekeeping|HSKP",
                "HOTEL|HSKPMOBILEONERMASSIGNMENT|No|One room at a time on the mobile app|HSKP",
                "HOTEL|NRG|Yes|Non-registered guests|HSKP",
                "HOTEL|NRGMOBILEDISPLAY|Yes|Show non-registered guests on the mobile app|HSKP",
                "HOTEL|HSKPAPPSHIDEVIPVALUE|None|Who does not see VIP levels|HSKP",
                "HOTEL|HSKPAPPSHOWSERVICETYPE|Yes|Show service types|HSKP",
                "HOTEL|HSKPAPPSOCCUPIEDTOVACANT|Yes|Occupied rooms departing today become vacant|HSKP",
                "HOTEL|CURRENCY|USD|Property currency|FIN");
        s.table("codes", "codetypevalue|codevalue|description|status|categorycode",
                "HKRMST|CLEAN|Clean|ACTIVE|", "HKRMST|DIRTY|Dirty|ACTIVE|", "HKRMST|INSPCT|Inspected|ACTIVE|",
                "HKRMST|TRNDWN|Turndown|ACTIVE|", "HKRMST|PICKUP|Pick up|INACTIVE|",
                "HKSTAT|OCCP|Occupied|ACTIVE|", "HKSTAT|VAC|Vacant|ACTIVE|", "HKSTAT|OOS|Out of service|ACTIVE|",
                "HKSTAT|MRH|Maintenance room hold|ACTIVE|",
                "HKSVTY|FULL|Full service|ACTIVE|", "HKSVTY|LIGHT|Light service|ACTIVE|",
                "HKSVTY|NOSVC|No service|ACTIVE|",
                "EMDEPT|HSK|Housekeeping|ACTIVE|", "EMDEPT|ENG|Engineering|ACTIVE|", "EMDEPT|FO|Front office|ACTIVE|",
                "WOSTAT|OPEN|Open|ACTIVE|", "WOSTAT|INPRG|In progress|ACTIVE|", "WOSTAT|COMP|Completed|ACTIVE|",
                "HSKPA|CS|Cleaning started|ACTIVE|", "HSKPA|SR|Service refused|ACTIVE|",
                "HSKPA|DND|Do not disturb|ACTIVE|", "HSKPA|PC|Priority clean|ACTIVE|",
                "HSKPA|RL|Return later|ACTIVE|", "HSKPA|IS|Inspection started|ACTIVE|",
                "HSKPA|I|Interrupted|ACTIVE|", "HSKPA|OC|Occupied clean|ACTIVE|",
                "HSKPA|VC|Vacant clean|ACTIVE|", "HSKPA|IC|Inspection complete|ACTIVE|",
                "VIP|VIP1|VIP level 1|ACTIVE|", "VIP|VIP2|VIP level 2|ACTIVE|",
                "LOSTST|HOLD|In storage|ACTIVE|", "LOSTST|RET|Returned|ACTIVE|", "LOSTST|DISC|Discarded|ACTIVE|",
                "LOSTTY|JEWL|Jewellery|ACTIVE|", "LOSTTY|ELEC|Electronics|ACTIVE|", "LOSTTY|CLTH|Clothing|ACTIVE|",
                "LOSTTY|DOCS|Documents|ACTIVE|",
                "COMCAT|GEN|General|ACTIVE|", "COMCAT|HSK|Housekeeping|ACTIVE|", "COMCAT|VIP|VIP handling|ACTIVE|",
                "NOTESRC|HSKP|Housekeeping|ACTIVE|", "NOTESRC|FO|Front office|ACTIVE|",
                "CONTRY|US|United States|ACTIVE|", "CONTRY|CA|Canada|ACTIVE|", "CONTRY|GB|United Kingdom|ACTIVE|",
                "STPRCD|NY|New York|ACTIVE|US", "STPRCD|CA|California|ACTIVE|US",
                "STPRCD|ON|Ontario|ACTIVE|CA", "STPRCD|QC|Quebec|ACTIVE|CA");
        s.table("zips", "postalcode|city|stateprovince|statedesc|country|countrydesc",
                "10001|New York|NY|New York|US|United States",
                "94105|San Francisco|CA|California|US|United States",
                "M5V 2T6|Toronto|ON|Ontario|CA|Canada",
                "H2Y 1C6|Montreal|QC|Quebec|CA|Canada");
        s.table("rooms", "code|property|description|roomtypecode|roomtypename|status|houseKeepingStatus|frontDeskStatus"
                        + "|doNotDisturb|sendpriority|attendantinroom|serviceType|empAssigned|roompoints|lastcleaned"
                        + "|updateCount|action|cleaningtime|turndowntime|mrhdesc|mrhenddate|scheduledroommove"
                        + "|excludevacantroomstatus",
                "101|HOTEL|King room, sea view|KNG|King|DIRTY|OCCP|OCCP|false|0|-|FULL|EMP01|3|@D-1|4||09:30|19:00|||-|",
                "102|HOTEL|Queen room|QN|Queen|CLEAN|VAC|VAC|false|0|-|FULL|EMP01|2|@N-90|2|VC|10:00||||-|",
                "103|HOTEL|King room, garden|KNG|King|DIRTY|OCCP|OCCP|true|1|-|LIGHT|EMP01|3|@D-1|6||11:00|20:00|||+|",
                "104|HOTEL|Junior suite|STE|Suite|INSPCT|VAC|VAC|false|0|-|FULL|EMP01|5|@D-1|1||||||-|TRNDWN",
                "105|HOTEL|Queen room|QN|Queen|DIRTY|OOS|VAC|false|0|-|NOSVC|EMP01|2|@D-4|3||||||-|",
                "106|HOTEL|King room|KNG|King|DIRTY|MRH|VAC|false|0|-|NOSVC|EMP01|3|@D-6|2||||Carpet replacement|@D+2|-|",
                "201|HOTEL|King room|KNG|King|DIRTY|OCCP|OCCP|false|0|+|FULL|EMP02|3|@D-1|3|DND|10:30||||-|",
                "202|HOTEL|Queen room|QN|Queen|CLEAN|VAC|VAC|false|0|-|FULL|EMP02|2|@D-1|1||||||-|");
        s.table("reservations", "reservationstayid|room|property|confirmationnumber|reservationstatus|pmsstatus"
                        + "|primaryguest|firstname|lastname|secondlastname|aliasfirstname|aliaslastname|arrivaldate"
                        + "|departuredate|arrivaltime|departuretime|hotelarrivaltime|hoteldeparturetime|viplevel"
                        + "|rewardsnumber|loyaltynumber|resshareid|adults|children|incognito|incognitoauthorization"
                        + "|nrg|vvip|vvipauthorization|maskguestname|updated",
                "S1001|101|HOTEL|C5001|INHOUSE|INHOUSE|+|Anna|Keller||||@D-2|@D+1|1500|1100|1500|1100||RW1001||SH1001|2|0|-|+|-|-|+|-|@N-600",
                "S1001|101|HOTEL|C5001|INHOUSE|INHOUSE|-|Paul|Keller||||@D-2|@D+1|1500|1100|1500|1100||||SH1001|2|0|-|+|-|-|+|-|@N-600",
                "S1003|103|HOTEL|C5003|INHOUSE|INHOUSE|+|Sofia|Rossi|Bianchi|||@D-3|@D0|1400|1200|1400|1200|VIP1||LY3003||1|0|-|+|-|+|+|-|@N-300",
                "S1004|103|HOTEL|C5004|CONFIRMED|PREREG|+|Wei|Chen||||@D0|@D+2|1700|1100|1700|1100|||||2|1|-|+|-|-|+|-|@N-200",
                "S1002|102|HOTEL|C5002|CONFIRMED|CNFRMD|+|Liam|Brown||||@D0|@D+3|1600|1200|1600|1200|||||1|0|-|+|-|-|+|-|@N-100",
                "S1005|104|HOTEL|C5005|CHKOUT|CHKOUT|+|Omar|Haddad||||@D-3|@D0|1500|0900|1500|0900|||||1|0|-|+|-|-|+|-|@N-120",
                "S1006|201|HOTEL|C5006|INHOUSE|INHOUSE|+|Eva|Novak||Jane|Doe|@D-1|@D+2|1300|1100|1300|1100|||||1|0|+|-|+|-|+|-|@N-900");
        s.table("preferences", "reservationstayid|categorycode|preferencedesc|descriptorcode|descriptordesc|descriptordetails",
                "S1001|PILLOW|Pillow|FEATH|Feather|Two extra pillows",
                "S1001|AMEN|Amenities|FRUIT||Fruit basket on arrival",
                "S1001|FOOD|Dietary|VEG|Vegetarian|",
                "S1003|PILLOW|Pillow|FOAM|Foam|Hypoallergenic",
                "S1004|AMEN|Amenities|FLWR|Flowers|Fresh flowers before arrival");
        s.table("notes", "commentID|reservationStayID|propertyCode|categoryCode|source|note|privateNote"
                        + "|printOnHousekeeping|printOnConfirmation|displayOnCheckIn|displayOnCheckOut"
                        + "|displayOnReservationRetrieval|updateCount",
                "7001|S1001|HOTEL|HSK|FO|Guest prefers service after 2 pm|false|true|false|false|false|false|0",
                "7002|S1003|HOTEL|VIP|FO|Welcome amenity to be placed before 4 pm|false|true|false|true|false|false|0");
        s.table("messages", "reservationstayid|property|topic|reservationmessage|typecode_display|toguest|fromguest"
                        + "|phone|completed|cancelled|urgent|reminderdate|receiveddate|departmentcode",
                "S1001|HOTEL|Extra towels|Please bring two extra bath towels|Request|Anna Keller|Front desk|555-0101|-|-|+|@N+60|@N-30|HSK",
                "S1001|HOTEL|Parcel|A parcel is waiting at the front desk|Message|Anna Keller|Concierge||+|-|-||@D0|FO",
                "S1003|HOTEL|Late checkout|Late checkout approved until 2 pm|Message|Sofia Rossi|Front desk||-|-|-||@D-1|FO");
        s.table("propmessages", "pagetitle|property|startdate|enddate|msgtopic|department|messagedetails|updated"
                        + "|isavailmsg|iseventcalender|urgent|showonbanner|showonmobileapps",
                "PM1001|HOTEL|@D-1|@D+5|Fire drill|HSK|Fire drill at 10:00 on floor 2. Leave carts at the service elevator.|@D-1|+|+|+|+|+",
                "PM1002|HOTEL|@D0|@D+2|Linen delivery delayed|HSK|The linen delivery is delayed until noon.|@N-60|+|-|-|-|+",
                "PM1003|HOTEL|@D-1|@D+7|Elevator B maintenance|ENG|Elevator B is out of service for maintenance.|@D-1|+|-|-|-|+",
                "PM1004|HOTEL|@D-1|@D+7|Front office rota|FO|The new front office rota is on the board.|@D-1|+|-|-|-|-",
                "PM1005|HOTEL|@D-10|@D-5|Pool closed|ENG|The pool is closed for cleaning.|@D-10|+|-|-|-|+");
        s.table("reasons", "reasoncode|reasoncodedesc|outofinventory|categorycode|property",
                "LEAK|Water leak|N|OOO|HOTEL",
                "BULB|Light bulb|N|GEN|HOTEL",
                "PAINT|Paint damage|N|GEN|HOTEL",
                "FLOOD|Flooded room|Y|OOI|HOTEL");
        s.table("wodefaults", "property|autoComplete|minor|serviceType|roomStatus|outOfOrder|urgentWorkOrder|status"
                        + "|outOfInventory|suiteComponent",
                "HOTEL|false|false|FULL|DIRTY|false|false|OPEN|false|false");
        s.table("workorders", "code|property|roomCode|roomDesc|reason|reasonDesc|workOrderDesc|workOrderStatus|status"
                        + "|department|minor|urgentWorkOrder|autoComplete|outOfOrder|outOfInventory|suiteComponent"
                        + "|startDate|plannedEndDate|originalEndDate|hotelDate|person|roomStatus|serviceType|note|updateCount",
                "3000|HOTEL|101|King room, sea view|PAINT|Paint damage|Touch up paint by the door|COMP|COMP|ENG|true|false|true|false|false|false|@d-5|@d-4|@d-4|@d-5|Tom Fixer|CLEAN|FULL||2",
                "3001|HOTEL|105|Queen room|LEAK|Water leak|Bathroom sink leaking|INPRG|INPRG|ENG|false|true|false|true|false|false|@d-1|@d+1|@d+1|@d-1|Tom Fixer|DIRTY|FULL|Plumber booked for the afternoon|0",
                "3002|HOTEL|101|King room, sea view|BULB|Light bulb|Replace bedside lamp bulb|OPEN|OPEN|ENG|true|false|false|false|false|false|@d0|@d0|@d0|@d0||CLEAN|FULL||0");
        s.table("lostfound", "itemId|property|room|pmsConfirmationNumber|itemName|itemDesc|itemType|notes"
                        + "|contactFirstName|contactLastName|phoneNumber|dateFound|locationFound|foundByType"
                        + "|foundByFirstName|foundByLastName|reportedFound|storageLocation|controlNumber|dateLost"
                        + "|locationLost|lostByFirstName|lostByLastName|reportedLost|returnStatus|updateCount",
                "5001|HOTEL|101|C5001|Gold ring|Thin gold ring with a blue stone|JEWL|Found under the bed|Anna|Keller|555-0101|@d-1|Bedroom|Employee|Maria|Lopez|true|Safe 2|LF-0001||||||HOLD|0",
                "5002|HOTEL|101|C5001|Phone charger|White USB-C charger|ELEC||Anna|Keller|555-0101|||||||||@d-1|Desk|Anna|Keller|true|HOLD|0",
                "5003|HOTEL|104|C5005|Scarf|Red wool scarf|CLTH|Left in the wardrobe|Omar|Haddad||@d0|Wardrobe|Employee|Maria|Lopez|true|Housekeeping office|LF-0002||||||HOLD|0",
                "5004|HOTEL|201|C5006|Passport|Passport in a brown leather cover|DOCS||Eva|Novak||||||||||@d0|Safe|Eva|Novak|true|HOLD|0");
        s.table("cleanings", "reference|code|property|empAssigned|action|attempts|startRoomStatus|endRoomStatus"
                        + "|scheduledReturnTime|actionUpdateCount|interrupted|startCleaningActionTime"
                        + "|endCleaningActionTime|hotelDate",
                "CL8001|102|HOTEL|EMP01|VC|1|DIRTY|CLEAN||1|false|@N-120|@N-90|@d0",
                "CL8002|201|HOTEL|EMP02|DND|1|DIRTY||@N+60|0|false|@N-20||@d0");
        s.table("documents", "docID|docDesc|docType|filename|property",
                "DOC9001|Leak under the sink|U|sink_leak.png|HOTEL",
                "DOC9002|Ring as found|U|gold_ring.png|HOTEL");
        s.table("doclinks", "docID|rentity|code|property",
                "DOC9001|JOBS|3001|HOTEL",
                "DOC9002|LTFD|5001|HOTEL");
        s.files.put("sink_leak.png", png(0x2E6FD8));
        s.files.put("gold_ring.png", png(0xE0B020));
        return s;
    }

    /** A small picture of one colour. */
    private static byte[] png(int rgb) {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
