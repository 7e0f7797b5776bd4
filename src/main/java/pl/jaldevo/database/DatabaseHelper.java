/*
 * Keeps the user's tickets in a local SQLite database, with one TICKETS row per ticket and any
 * number of PLACES_DESCRIPTIONS rows joined to it by qr_code. Each public operation synchronizes
 * on the static dbLock and opens and closes its own database handle. insertTicket rejects tickets
 * past the seven-day window and qr codes already stored. getTicketsByUserId first deletes expired
 * rows, then rebuilds each ticket with its places, and clearTicketsById removes one owner's
 * tickets together with their places.
 */
package pl.jaldevo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Calendar;

import pl.jaldevo.model.PlaceDescription;
import pl.jaldevo.model.PlaceDescriptions;
import pl.jaldevo.model.Ticket;

public class DatabaseHelper extends SQLiteOpenHelper {


    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which discards every stored ticket and
     * place.
     */
    public static final int DATABASE_VERSION = 6;

    public static final String DATABASE_NAME = "jaldevo.db";
    /**
     * Static, so every DatabaseHelper instance in the process shares one lock, and all access
     * below is serialized on it.
     */
    private static String dbLock = "dblock";
    /**
     * Seven days in milliseconds, 604,800,000; a ticket expires once its event or museum end time
     * is more than this far in the past.
     */
    private static final long INTERVAL = 1000L * 60L * 60L * 24L * 7L;
    private static final String transaction_id = "transaction_id";
    private static final String repertoire_id = "repertoire_id";
    private static final String seller_id = "seller_id";
    private static final String repertoire_date_time = "repertoire_date_time";
    private static final String title = "title";
    private static final String seller_name = "seller_name";
    private static final String address = "address";
    private static final String google_maps = "google_maps";
    private static final String qr_code = "qr_code";
    private static final String additional_description = "additional_description";
    private static final String event_url = "event_url";
    private static final String room_name = "room_name";
    private static final String room_address = "room_address";
    private static final String room_post_code = "room_post_code";
    private static final String room_city = "room_city";

    private static final String title_type_id = "title_type_id";
    private static final String title_type_name = "title_type_name";
    private static final String sales_channel = "sales_channel";
    private static final String section_name = "section_name";

    /**
     * Column named "type"; getTicketsByUserId reads back only rows where it is 0, whatever
     * ticketType values insertTicket was given.
     */
    private static final String TICKET_TYPE = "type";
    private static final String owner_id = "owner_id";
    private static final String number_ticket = "number_ticket";

    private static final String is_museum = "is_museum";
    private static final String museum_date_from = "museum_date_from";
    private static final String museum_date_to = "museum_date_to";
    private static final String option_pricing = "option_pricing";

    private static final String PLACES_TABLE = "PLACES_DESCRIPTIONS";
    private static final String place_description = "place_description";
    private static final String tickets_count = "tickets_count";

    private static final String TICKETS_TABLE = "TICKETS";
    private static final String ORDER_BY = "";
    /**
     * Date columns hold whole seconds as integers: isOutOfDate multiplies the ticket's date fields
     * by 1000 before comparing with milliseconds, and deleteOutOfDateTickets compares the columns
     * with a cutoff already divided by 1000.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE if not exists " + TICKETS_TABLE + "("
                    + transaction_id + " integer, "
                    + repertoire_id + " integer, "
                    + seller_id + " integer, "
                    + repertoire_date_time + " integer, "
                    + title + " text, "
                    + seller_name + " text, "
                    + address + " text, "
                    + google_maps + " text, "
                    + qr_code + " text, "
                    + additional_description + " text, "
                    + event_url + " text, "
                    + room_name + " text, "
                    + room_address + " text, "
                    + room_post_code + " text,"
                    + room_city + " text,"
                    + section_name + " text,"
                    + sales_channel + " integer,"
                    + title_type_id + " integer, "
                    + title_type_name + " text, "
                    + TICKET_TYPE + " integer, "
                    + owner_id + " integer, "
                    + number_ticket + " integer, "
                    + is_museum + " integer, "
                    + museum_date_from + " integer, "
                    + museum_date_to + " integer, "
                    + option_pricing + " text)";

    /**
     * Holds no ticket id of its own; rows belong to a ticket only through a matching qr_code.
     */
    private static final String PLACES_CREATE =
            "CREATE TABLE if not exists " + PLACES_TABLE + "("
                    + qr_code + " text, "
                    + place_description + " text, "
                    + section_name + " text, "
                    + tickets_count + " integer, "
                    + option_pricing + " text)";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Both CREATE statements use if not exists, so running them on a database that already has
        // the tables leaves existing rows untouched.
        sqLiteDatabase.execSQL(DATABASE_CREATE);
        sqLiteDatabase.execSQL(PLACES_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Every upgrade, whatever oldVersion and newVersion are, drops both tables and recreates
        // them empty rather than migrating rows.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TICKETS_TABLE);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + PLACES_TABLE);

        sqLiteDatabase.execSQL(DATABASE_CREATE);
        sqLiteDatabase.execSQL(PLACES_CREATE);
    }

    public void clearTicketsById(int user_id){
        synchronized (dbLock) {
            SQLiteDatabase db = this.getWritableDatabase();
            // Place rows are keyed by qr_code, so the owner's qr codes are read from TICKETS first
            // and their places are deleted before the tickets themselves.
            Cursor c = db.rawQuery("SELECT qr_code FROM " + TICKETS_TABLE + " WHERE " + owner_id + "=?",
                    new String[]{"" + user_id});
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    String qr_code_deleted = c.getString(c.getColumnIndex(qr_code));
                    db.execSQL("DELETE FROM " + PLACES_TABLE + " WHERE " + qr_code + "=?",
                            new String[]{qr_code_deleted});
                    c.moveToNext();
                }
            }else{
                c.close();
                db.close();
                return;
            }
            c.close();
            db.execSQL("DELETE FROM " + TICKETS_TABLE + " WHERE " + owner_id + "=?", new String[]{"" + user_id});
            db.close();
        }
    }

    private void deleteOutOfDateTickets() {
        synchronized (dbLock) {
            SQLiteDatabase db = this.getWritableDatabase();
            Calendar cal = Calendar.getInstance();
            // Cutoff in seconds is now minus seven days, divided by 1000 to match the stored
            // columns; for example, now at 2,000,000,000 ms gives (2,000,000,000 − 604,800,000) /
            // 1000 = 1,395,200.
            int timestamp = (int) ((cal.getTimeInMillis() - INTERVAL) / 1000);
            // As in isOutOfDate, museum tickets are pruned by their end date.
            db.execSQL("DELETE FROM " + TICKETS_TABLE + " WHERE (" + is_museum + "=1 AND " + museum_date_to + "<?) OR ("
                    + is_museum + "<>1 AND " + repertoire_date_time + "<?)", new String[]{"" + timestamp, "" + timestamp});
            db.close();
        }
    }
    public void insertTicket(Ticket ticket, int ticketType, int userId) {
        // Expired tickets are dropped before the lock is taken, so they never reach the table.
        if (isOutOfDate(ticket)) {
            return;
        }
        synchronized (dbLock) {

            // The qr_code decides duplicates: a ticket whose code is already stored is skipped
            // entirely, places included. The nested lock in checkIfTicketIsInDatabase does not
            // block because Java monitors are reentrant.
            if (!checkIfTicketIsInDatabase(ticket)) {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(transaction_id, ticket.transactionId);
                values.put(repertoire_id, ticket.repertoireId);
                values.put(seller_id, ticket.sellerId);
                values.put(repertoire_date_time, ticket.repertoireDateTime);
                values.put(title, ticket.title);
                values.put(seller_name, ticket.sellerName);
                values.put(address, ticket.address);

                values.put(google_maps, ticket.googleMaps);
                values.put(qr_code, ticket.qrCode);

                values.put(additional_description, ticket.additionalDescription);
                values.put(event_url, ticket.eventUrl);
                values.put(room_name, ticket.roomName);
                values.put(room_address, ticket.roomAddress);
                values.put(room_post_code, ticket.roomPostCode);

                values.put(room_city, ticket.roomCity);
                values.put(section_name, ticket.sectionName);
                values.put(sales_channel, ticket.salesChannel);

                values.put(title_type_id, ticket.titleTypeId);
                values.put(title_type_name, ticket.titleTypeId);

                // ticketType and userId come from the caller, not from the Ticket, and they are
                // what getTicketsByUserId filters on.
                values.put(TICKET_TYPE, ticketType);
                values.put(owner_id, userId);
                values.put(is_museum, ticket.isMuseum);
                values.put(museum_date_from, ticket.museumDateFrom);
                values.put(museum_date_to, ticket.museumDateTo);
                values.put(number_ticket, ticket.numberTicket);

                values.put(option_pricing, ticket.optionPricing);
                db.insert(TICKETS_TABLE, null, values);
                // Place rows can outlive their ticket, since deleteOutOfDateTickets removes only
                // TICKETS rows, so any rows left under this qr_code are cleared before the new
                // ones are written.
                db.execSQL("DELETE FROM " + PLACES_TABLE + " WHERE " + qr_code + "=?", new String[]{ticket.qrCode});
                PlaceDescriptions list = ticket.getPlacesDescriptions();
                java.util.List<PlaceDescription> allPlaces =  list.getAllPlaces();
                // One PLACES_DESCRIPTIONS row is written per place, each tagged with the ticket's
                // qr_code; an empty list stores the ticket with no places.
                for (PlaceDescription ps : allPlaces) {
                    values = new ContentValues();
                    values.put(qr_code, ticket.qrCode);
                    values.put(place_description, ps.getPlaceDescription());
                    values.put(section_name, ps.getSectionName());
                    values.put(tickets_count, ps.getCount());
                    values.put(option_pricing,  ps.getPriceVariant());
                    db.insert(PLACES_TABLE, null, values);
                }
                db.close();
            }
        }
    }

    public boolean checkIfTicketIsInDatabase(Ticket ticket) {
        synchronized (dbLock) {
            SQLiteDatabase db = this.getReadableDatabase();
            // Only existence matters: the selected column is never read, and moveToFirst is true
            // when at least one row matches the qr code.
            Cursor c = db.rawQuery("SELECT " + repertoire_id + " FROM " + TICKETS_TABLE + " WHERE " + qr_code + "=?",
                    new String[]{ticket.qrCode});
            boolean isInDb = c.moveToFirst();
            c.close();
            db.close();
            return isInDb;
        }
    }



    public ArrayList<Ticket> getTicketsByUserId(int userid) {
        synchronized (dbLock) {
            // Expired tickets are deleted before reading, through their own open-and-close of the
            // database, so the returned list holds none past the seven-day window at the time of
            // the call.
            deleteOutOfDateTickets();
            Ticket ticket;
            PlaceDescription placeDescription;
            ArrayList<Ticket> tickets = new ArrayList<Ticket>();
            SQLiteDatabase db = this.getReadableDatabase();
            // Only rows with type 0 that belong to the given owner are read; when there are none,
            // an empty list is returned.
            Cursor c = db.rawQuery("SELECT * FROM " + TICKETS_TABLE + " WHERE " + TICKET_TYPE + "=? AND " + owner_id + "=? " + ORDER_BY, new String[]{"0", "" + userid});
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {

                    // Museum dates are read as ints and turned into strings for the Ticket
                    // constructor, while repertoire_date_time stays an int.
                    ticket = new Ticket(c.getInt(c.getColumnIndex(transaction_id)),
                            c.getInt(c.getColumnIndex(repertoire_id)),
                            c.getInt(c.getColumnIndex(seller_id)),
                            c.getInt(c.getColumnIndex(repertoire_date_time)),
                            c.getString(c.getColumnIndex(title)),
                            c.getString(c.getColumnIndex(seller_name)),
                            c.getString(c.getColumnIndex(address)),
                            c.getString(c.getColumnIndex(google_maps)),
                            c.getString(c.getColumnIndex(additional_description)),
                            c.getString(c.getColumnIndex(event_url)),
                            c.getString(c.getColumnIndex(room_name)),
                            c.getString(c.getColumnIndex(room_address)),
                            c.getString(c.getColumnIndex(room_post_code)),
                            c.getString(c.getColumnIndex(room_city)),
                            c.getString(c.getColumnIndex(section_name)),

                            c.getInt(c.getColumnIndex(title_type_id)),
                            c.getInt(c.getColumnIndex(sales_channel)),
                            c.getString(c.getColumnIndex(qr_code)),
                            c.getInt(c.getColumnIndex(number_ticket)),
                            c.getInt(c.getColumnIndex(is_museum)),
                            "" + c.getInt(c.getColumnIndex(museum_date_from)),
                            "" + c.getInt(c.getColumnIndex(museum_date_to)),
                            c.getString(c.getColumnIndex(option_pricing)));

                    PlaceDescriptions placeDescriptionsList = new PlaceDescriptions();
                    // A second query per ticket loads its places by qr_code into a new
                    // PlaceDescriptions, so a ticket without place rows gets an empty list.
                    Cursor places = db.rawQuery("SELECT * FROM " + PLACES_TABLE + " WHERE " + qr_code + "=?",
                            new String[]{ticket.qrCode});

                    if(places.moveToFirst()){
                        while (!places.isAfterLast()){
                            placeDescription = new PlaceDescription( places.getString(places.getColumnIndex(place_description)),
                                    places.getString(places.getColumnIndex(section_name)),
                                    places.getInt(places.getColumnIndex(tickets_count)),
                                    places.getString(places.getColumnIndex(option_pricing))
                                    );
                            placeDescriptionsList.addPlace(placeDescription);
                            places.moveToNext();
                        }
                    }
                    ticket.setPlacesDescriptions(placeDescriptionsList);
                    places.close();
                    c.moveToNext();
                    // The ticket is added only after its places are attached, so every returned
                    // Ticket carries its PlaceDescriptions.
                    tickets.add(ticket);
                }
            }
            c.close();
            db.close();
            return tickets;
        }
    }

    private boolean isOutOfDate(Ticket ticket) {
        // Worked example: with repertoireDateTime 1,000,000 seconds, origin is 1,000,000,000 ms,
        // and the ticket counts as out of date once now exceeds 1,000,000,000 + 604,800,000 =
        // 1,604,800,000 ms; museum tickets use museumDateTo the same way.
        long diff = Calendar.getInstance().getTimeInMillis() - INTERVAL;
        long origin = 0;
        if (ticket.isMuseum()) {
            origin = 1000L * ticket.museumDateTo;
        } else {
            origin = 1000L * ticket.repertoireDateTime;
        }
        return diff > origin;
    }

}
