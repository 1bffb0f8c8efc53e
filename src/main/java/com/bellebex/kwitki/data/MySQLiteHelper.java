/*
 * Keeps the app's local SQLite store of receipts with their products, images, shops, categories
 * and tags, along with shopping lists, monthly budgets, pending photo documents and queued
 * uploads, all behind one shared helper object. Callers get that object from getInstance, and the
 * database opens lazily. The first open runs onCreate, which builds every table and seeds three
 * categories. A higher version number runs onUpgrade, which drops every table and builds the
 * schema again. Most methods open a handle, run one query or write, turn rows into model objects
 * through a matching cursor-mapping method, and close their cursor. Many writes are upserts: an
 * update keyed on an id or on a natural key runs first, and an insert follows only when that
 * update changed no row.
 */
package com.bellebex.kwitki.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bellebex.kwitki.R;
import com.bellebex.kwitki.budgets.BLPosition;
import com.bellebex.kwitki.budgets.BudgetList;
import com.bellebex.kwitki.model.KWPhotoDocument;
import com.bellebex.kwitki.shoppingList.SLPosition;
import com.bellebex.kwitki.shoppingList.ShoppingList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton wrapper around SQLiteOpenHelper. The public column constants below serve as names in
 * the CREATE statements, in query selections and in the cursor getColumnIndex lookups, so renaming
 * one changes all three uses at once.
 */
public class MySQLiteHelper extends SQLiteOpenHelper
{

    // TABELKA UŻYTKOWNICY
    public static final String TABLE_USER = "user";
    /**
     * User rows keep an id supplied by the caller. Both user upsert methods write this column
     * explicitly on insert, so autoincrement picks a value only when the id is left out.
     */
    public static final String USER_COLUMN_ID = "id_user";
    public static final String USER_COLUMN_NAME = "name";
    public static final String USER_COLUMN_EMAIL = "email";
    public static final String USER_COLUMN_PASSWORD = "password";
    public static final String USER_COLUMN_TOKEN = "token";
    public static final String USER_COLUMN_SURNAME = "surname";
    public static final String USER_COLUMN_IS_REGISTERED = "is_registered";

    // TABELKA KATEGORIE
    public static final String TABLE_CATEGORY = "categories";
    public static final String CATEGORY_COLUMN_ID = "id_category";
    public static final String CATEGORY_COLUMN_NAME = "name";

    // TABELKA TAG
    public static final String TABLE_TAG = "tags";
    public static final String TAG_COLUMN_ID = "id_tag";
    public static final String TAG_COLUMN_NAME = "name";

    // TABELKA RECEIPT
    public static final String TABLE_KWITKI = "receipts";
    /**
     * The receipt key. receiptInsertContentValues writes the Receipt's own id here, so a receipt
     * keeps the same id in every later update and lookup.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_CATEGORY = "id_category";
    public static final String COLUMN_SHOP = "id_shop";
    /**
     * Receipt date stored as text. The list queries sort it through SQLite date(), which returns
     * NULL for text it cannot parse, and those rows fall to the end of a DESC sort.
     */
    public static final String COLUMN_DATA = "data";
    public static final String COLUMN_PRICE = "price";
    /**
     * Warranty is a text column. getAllReceiptsForUserOnWarranty matches only the exact string
     * "true".
     */
    public static final String COLUMN_WARRANTY = "warranty";
    public static final String COLUMN_DATA_WARRANTY = "warranty_date";
    public static final String COLUMN_PRZYPOMNIENIE = "reminder";
    public static final String COLUMN_NOTE = "note";
    public static final String COLUMN_FILE = "file";
    /**
     * Header text of the receipt positions. Together with shop_name, it is the field searched in
     * getAllReceiptsWithContainingTextInPos_Shop.
     */
    public static final String COLUMN_POS_FIRST = "pos_header";
    public static final String COLUMN_SHOP_NAME = "shop_name";
    public static final String COLUMN_ID_USER = "id_user";
    /**
     * The queries read 0 as undone and 1 as done. On a Receipt object, -1 means "leave the stored
     * value alone" when the update values are built.
     */
    public static final String COLUMN_IS_DONE = "is_done";
    public static final String COLUMN_FILE_PATH = "file_path";
    public static final String COLUMN_THUMG_FILE_PATH = "thumb_file_path";
    public static final String COLUMN_FILE_NO_COMPRESSION = "file_no_compression";
    /**
     * Not set directly on update. updateContentValues(Receipt) derives it from the is_done value
     * being written.
     */
    public static final String COLUMN_IS_MANUALLY_EDITED = "is_manually_edited";
    public static final String COLUMN_IS_FIRST_ENTER = "is_first_enter";
    public static final String COLUMN_UPLOAD_DATA = "upload_data";
    public static final String COLUMN_TIME_PROCESSING= "time_processing";
    public static final String COLUMN_PROCESSING_QUALITY = "processing_quality";

    // TABELKA PRODUCT
    public static final String TABLE_PRODUCT = "products";
    public static final String PRODUCT_COLUMN_ID = "id_product";
    public static final String PRODUCT_COLUMN_NAME = "name";
    /**
     * Line number of a product within its receipt. Paired with id_receipt, it is the natural key
     * that product upserts and lp lookups match on.
     */
    public static final String PRODUKT_COLUMN_POSITION_LP = "position_lp";
    public static final String PRODUCT_COLUMN_PRICE = "price";
    public static final String PRODUCT_COLUMN_AMOUNT = "amount";
    public static final String PRODUCT_COLUMN_ID_RECEIPT = "id_receipt";


    /**
     * Image rows attach a URL to a receipt id. The URL alone is the duplicate check in
     * insertImageThumbIfNotExists.
     */
    public static final String TABLE_OBRAZ = "image";
    public static final String IMAGE_COLUMN_ID = "id_image";
    public static final String IMAGE_COLUMN_ID_RECEIPT = "id_receipt";
    public static final String IMAGE_COLUMN_URL = "url";

    public static final String TABLE_SHOP = "shop";
    public static final String SHOP_COLUMN_ID = "id_shop";
    public static final String SHOP_COLUMN_NAME = "name";

    public static final String SHOP_COLUMN_ID_RECEIPT = "id_receipt";

    /**
     * Links a receipt to a tag by the tag's name text, not by the tags table id. Deleting a tag
     * from the tags table leaves these rows in place unless deleteReceiptTagBbyName is also
     * called.
     */
    public static final String TABLE_KWITEKTAG = "receipt_tag";
    public static final String RECEIPTTAG_COLUMN_ID = "id_receipt_tag";
    public static final String RECEIPTTAG_COLUMN_NAME_TAG = "tag_name";
    public static final String RECEIPTTAG_COLUMN_ID_RECEIPT = "id_receipt";

    /**
     * One row per photo file. Several rows that share a document id together make up one
     * multi-photo document, and getDocumentWithAllTempPicturesForDocumentID reassembles them.
     */
    public static final String TABLE_TEMP_PICTURE = "temp_picture";
    public static final String TEMP_PICTURE_ID = "temp_picture_id";
    public static final String TEMP_PICTURE_DOCUMENT_ID = "temp_picture_document_id";
    public static final String TEMP_PICTURE_USER_ID = "temp_picture_user_id";
    public static final String TEMP_PICTURE_PATH = "temp_picture_path";
    /**
     * Stores KWPhotoDocument.getIs_finished(). getUnPreparedDocuments selects rows where this
     * value is exactly 0, so NULL rows are not picked up.
     */
    public static final String TEMP_PICTURE_DOCUMENT_ID_PREPARED = "temp_picture_document_is_prepared";


    public static final String TABLE_UPLOAD_ITEM = "upload_items";
    public static final String UPLOATD_ITEM_ID = "id";
    /**
     * Despite its value, this column holds the text document id and references
     * temp_picture_document_id. It does not hold the integer temp_picture_id key.
     */
    public static final String UPLOAD_ITEM_DOCUMENT_ID = "temp_picture_id";
    public static final String UPLOAD_ITEM_USER_ID = "id_user";

    public static final String TABLE_SHOPPING_LISTS = "shopping_lists_table";
    public static final String SHOPPING_LIST_ID = "shopping_list_id";
    public static final String SHOPPING_LIST_NAME = "shopping_list_name";
    /**
     * Stored as 0 or 1. cursorToShoppingList overrides it with the positions' state whenever the
     * list has at least one position.
     */
    public static final String SHOPPING_LIST_STATUS = "shoping_list_status";
    public static final String SHOPPING_LIST_USER_ID = "shopping_list_user_id";


    /**
     * Shopping list positions point back to their list through s_l_position_shopping_list_id.
     * Quantity and category are free text.
     */
    public static final String TABLE_SHOPPING_LIST_POSITIONS = "shopping_list_postions_table";
    public static final String S_L_POSITION_ID = "s_l_position_id";
    public static final String S_L_POSITION_NAME = "s_l_position_name";
    public static final String S_L_POSITION_QUANTITY = "s_l_position_quantity";
    public static final String S_L_POSITION_CATEGORY = "s_l_position_category";
    public static final String S_L_POSITION_STATUS = "s_l_position_status";
    public static final String S_L_POSITION_SHOPPING_LIST_ID = "s_l_position_shopping_list_id";


    /**
     * Budget positions belong to a budget list through the pair of date string and user id, not
     * through budget_list_id. The date text must therefore match the list's date exactly.
     */
    public static final String TABLE_BUDGET_LIST_POSITIONS = "budgets_list_positions";
    public static final String BL_POSITIONS_ID = "b_L_position_id";
    public static final String BL_POSITIONS_TAG_NAME = "b_l_position_tag_name";
    public static final String BL_POSITIONS_PLANNED_PRICE = "b_l_position_planned_price";
    public static final String BL_POSITIONS_REALISATION_PRICE = "b_l_position_realisation_price";
    public static final String BL_POSITIONS_USER_ID = "b_l_position_user_id";
    public static final String BL_POSITIONS_BUDGET_LIST_DATE = "b_l_positions_budget_list_date";

    /**
     * One budget list per user and date. Upserts, lookups and deletes all use the date string plus
     * user id as the key.
     */
    public static final String TABLE_BUDGET_LIST = "budget_lists_table";
    public static final String BUDGET_LIST_ID = "budget_list_id";
    public static final String BUDGET_LIST_DATE = "budget_list_date";
    public static final String BUDGET_LIST_USER_ID = "budget_list_user_id";
    /**
     * Stored as an integer and read back with getLong. createBudgetListFromCursor passes it on to
     * setPreviousDate.
     */
    public static final String BUDGET_LIST_PREVIOUS_MONTH_REALISATION = "budget_list_previous_realisation";



    /**
     * Lazily created shared helper, set on the first getInstance call and never reset.
     */
    private static MySQLiteHelper instance = null;
    public static final String DATABASE_NAME = "kwitki.db";
    /**
     * Raising this number makes the next open run onUpgrade, which drops all tables and rebuilds
     * them empty, so every local row is lost.
     */
    private static final int DATABASE_VERSION = 89;


    // Database creation sql statement
    private static final String DATABASE_CREATE_KWITEK = "create table "
            + TABLE_KWITKI
            + "(" +
            COLUMN_ID + " integer primary key autoincrement, " +  // 0
            COLUMN_ID_USER+ " integer not null, "+// 1
            COLUMN_NAME + " text, " +       // 2
            COLUMN_CATEGORY + " integer, " + // 3
            COLUMN_SHOP + " integer, " +    // 4
            COLUMN_SHOP_NAME + " text, " + // 5
            COLUMN_DATA + " text, " +    //6
            COLUMN_UPLOAD_DATA + " text, " +//7
            COLUMN_PRICE + " real, " +  //8
            COLUMN_WARRANTY  + " text, " +//9
            COLUMN_DATA_WARRANTY + " text, " +//10
            COLUMN_PRZYPOMNIENIE + " integer, " +//11
            COLUMN_NOTE + " text, " +//12
            COLUMN_FILE + " text, " +//13
            COLUMN_POS_FIRST + " text, " +//14
            COLUMN_IS_DONE + " integer, " +//15
            COLUMN_FILE_PATH + " text, " +//16
            COLUMN_THUMG_FILE_PATH + " text, " +  //17
            COLUMN_FILE_NO_COMPRESSION + " text, " +//18
            COLUMN_IS_MANUALLY_EDITED + " integer, " +//19
            COLUMN_IS_FIRST_ENTER + " integer, " +//20
            COLUMN_PROCESSING_QUALITY + " integer, " +//21
            COLUMN_TIME_PROCESSING + " integer, " +//22
            "foreign key (" + COLUMN_SHOP + " ) references shop(id_shop ), " +
            "foreign key (" + COLUMN_ID_USER + " ) references user(id_user ) " +
            ");";


    /**
     * Category ids autoincrement, but onCreate inserts three rows with fixed ids, so new
     * categories get ids above the highest of those.
     */
    private static final String DATABASE_CREATE_KATEGORIA = "create table "
            + TABLE_CATEGORY
            + "(" +
            CATEGORY_COLUMN_ID + " integer primary key autoincrement, " +  // 0
            CATEGORY_COLUMN_NAME + " text not null " +       // 1
            " );";

    /**
     * Tag names are not declared unique. insertTag does no check of its own, and name lookups
     * return whichever matching row comes first.
     */
    private static final String DATABASE_CREATE_TAG = "create table "
            + TABLE_TAG
            + " ( " +
            TAG_COLUMN_ID + " integer primary key autoincrement, " +  // 0
            TAG_COLUMN_NAME + " text not null " +       // 1
            " );";

    /**
     * Email, token and is_registered are declared not null. SQLiteDatabase.insert returns -1 on a
     * constraint failure, so a user with a null token or email is simply not stored by the upsert
     * methods.
     */
    private static final String DATABASE_CREATE_USER = "create table "
            + TABLE_USER
            +" ( " +
            USER_COLUMN_ID + " integer primary key autoincrement, " +  //0
            USER_COLUMN_NAME + " text , " +       // 1
            USER_COLUMN_SURNAME + " text , " +  //2
            USER_COLUMN_EMAIL + " text not null, " +    //3
            USER_COLUMN_PASSWORD + " text, " +  //4
            USER_COLUMN_TOKEN + " text not null, "+ //5
            USER_COLUMN_IS_REGISTERED + " integer not null " +   //6
            ");";


    /**
     * Each product needs a name and a receipt id. The upsert matches rows on id_receipt plus
     * position_lp rather than on id_product.
     */
    public static final String DATABASE_CREATE_PRODUKT = "create table "
            + TABLE_PRODUCT
            + " ( " +
            PRODUCT_COLUMN_ID + " integer primary key autoincrement, " + //0
            PRODUCT_COLUMN_NAME + " text not null, " +     // 1
            PRODUKT_COLUMN_POSITION_LP + " integer, " +  //2
            PRODUCT_COLUMN_PRICE + " real, " +           //3
            PRODUCT_COLUMN_AMOUNT + " integer, " +       //4
            PRODUCT_COLUMN_ID_RECEIPT + " integer not null, " + //5
            "foreign key (id_receipt) references receipts(id) " +
            ");";

    /**
     * Both the URL and the receipt id are required. Each receipt can own any number of image rows.
     */
    public static final String DATABASE_CREATE_OBRAZ = "create table "
            + TABLE_OBRAZ
            + "( " +
            IMAGE_COLUMN_ID + " integer  primary key autoincrement, " +
            IMAGE_COLUMN_URL + " text not null, " +
            IMAGE_COLUMN_ID_RECEIPT + " integer not null, " +
            " foreign key (" + IMAGE_COLUMN_ID_RECEIPT + " ) references " + TABLE_KWITKI + " ( " + COLUMN_ID + " ) " +
            ");";

    /**
     * Shop names are not unique in the schema. insertAndReturnOrReturnShop avoids duplicates by
     * checking the name before it inserts.
     */
    public static final String DATABASE_CREATE_SKLEP = "create table "
            + TABLE_SHOP + " ( " +
            SHOP_COLUMN_ID + " integer  primary key autoincrement, " +  // 0
            SHOP_COLUMN_NAME + " text " +          // 1
            " );";

    /**
     * Lists are owned by a user id. Status is required, and createShoppingList always starts it at
     * 0.
     */
    public static final String DATABASE_CREATE_SHOPPING_LISTS = "create table "
            + TABLE_SHOPPING_LISTS + " ( " +
            SHOPPING_LIST_ID + " integer primary key autoincrement, " +
            SHOPPING_LIST_NAME + " text not null, " +
            SHOPPING_LIST_STATUS + " integer not null, " +
            SHOPPING_LIST_USER_ID + " integer not null, " +
            "foreign key ( " + SHOPPING_LIST_USER_ID + " ) references " + TABLE_USER + " ( " + USER_COLUMN_ID + " ) " +
            "); ";

    /**
     * Column order matters here. cursorToKWPhotoDocumentObject and the document readers fetch
     * columns by position: 1 is the document id, 2 the user id, 3 the path and 4 the prepared
     * flag. Inserting a column before these positions would shift what they read.
     */
    public static final String DATABASE_CREATE_TEMP_PICTURE = "create table " + TABLE_TEMP_PICTURE + " ( " +
            TEMP_PICTURE_ID + " integer primary key autoincrement, " +
            TEMP_PICTURE_DOCUMENT_ID + " text not null, " +
            TEMP_PICTURE_USER_ID + " integer not null, " +
            TEMP_PICTURE_PATH + " text not null," +
            TEMP_PICTURE_DOCUMENT_ID_PREPARED +" integer " +
            ");";

    /**
     * Tag name and receipt id are both required. Nothing in the schema stops the same tag being
     * attached twice, so checkIfExistsTagInReceipt is the guard.
     */
    private static final String DATABASE_CREATE_KWITEKTAG = "create table "
            + TABLE_KWITEKTAG + " ( " +
            RECEIPTTAG_COLUMN_ID + " integer primary key autoincrement, " +
            RECEIPTTAG_COLUMN_NAME_TAG + " text not null, " +
            RECEIPTTAG_COLUMN_ID_RECEIPT + " integer not null, " +
            " foreign key (" + RECEIPTTAG_COLUMN_ID_RECEIPT + " ) references " + TABLE_KWITKI + " ( " + COLUMN_ID + " ), " +
            "foreign key ( " + RECEIPTTAG_COLUMN_NAME_TAG + " ) references " + TABLE_KWITKI + " (" + COLUMN_NAME + " ) " +
            " );";

    /**
     * Queue of documents waiting to be sent, one row per document id and user. Rows are removed by
     * id or by document id once they are handled.
     */
    public static final String DATABASE_CREATE_UPLOAD_ITEM = "create table "
            + TABLE_UPLOAD_ITEM + " ( " +
            UPLOATD_ITEM_ID + " integer primary key autoincrement, " +
            UPLOAD_ITEM_DOCUMENT_ID + " text, " +
            UPLOAD_ITEM_USER_ID + " integer, " +
            " foreign key ( " + UPLOAD_ITEM_DOCUMENT_ID + " ) references " + TABLE_TEMP_PICTURE + " ( " + TEMP_PICTURE_DOCUMENT_ID + " ) " +
            ");";

    /**
     * All position fields are required. Status is kept as 0 or 1 and read back as true only when
     * it equals 1.
     */
    public static final String DATABASE_CREATE_SHOPPING_LIST_POSITIONS = "create table " + TABLE_SHOPPING_LIST_POSITIONS +
            " ( " +
            S_L_POSITION_ID + " integer primary key autoincrement, " +
            S_L_POSITION_NAME + " text not null, " +
            S_L_POSITION_QUANTITY + " text not null, " +
            S_L_POSITION_CATEGORY + " text not null," +
            S_L_POSITION_STATUS + " integer not null, " +
            S_L_POSITION_SHOPPING_LIST_ID + " integer not null, " +
            " foreign key ( " + S_L_POSITION_SHOPPING_LIST_ID + " ) references " + TABLE_SHOPPING_LISTS +
            " ( " + SHOPPING_LIST_ID + " ) " +
            ");";


    /**
     * The previous realisation is required, so insertOrUpdateBudgetList always supplies it.
     */
    public static final String DATABASE_CREATE_BUDGETS_LISTS = "create table " + TABLE_BUDGET_LIST + " ( " +
            BUDGET_LIST_ID + " integer primary key autoincrement, " +
            BUDGET_LIST_DATE + " text not null, " +
            BUDGET_LIST_USER_ID + " integer not null, " +
            BUDGET_LIST_PREVIOUS_MONTH_REALISATION + " integer not null, " +
            " foreign key ( " + BUDGET_LIST_USER_ID + " ) references " + TABLE_USER + " ( " + USER_COLUMN_ID + " ) " +
            " );";


    /**
     * Realisation price may be NULL. createBLPositionFromCursor reads it with getDouble, which
     * gives 0.0 for a NULL value.
     */
    public static final String DATABASE_CREATE_BL_POSITIONS = "create table " + TABLE_BUDGET_LIST_POSITIONS +
            " ( " +
            BL_POSITIONS_ID + " integer primary key autoincrement, " +
            BL_POSITIONS_PLANNED_PRICE + " real not null, " +
            BL_POSITIONS_REALISATION_PRICE + " real, " +
            BL_POSITIONS_TAG_NAME + " integer not null, " +
            BL_POSITIONS_USER_ID + " integer not null, " +
            BL_POSITIONS_BUDGET_LIST_DATE + " text not null, " +
            "foreign key ( " + BL_POSITIONS_TAG_NAME + " ) " +
            "references " + TABLE_TAG + " ( " + TAG_COLUMN_NAME + " ) , " +
            "foreign key ( " + BL_POSITIONS_USER_ID + " ) " +
            "references " + TABLE_USER + " ( " + USER_COLUMN_ID + " ), " +
            "foreign key ( " + BL_POSITIONS_BUDGET_LIST_DATE + " ) " +
            "references " + TABLE_BUDGET_LIST + " ( " + BUDGET_LIST_DATE + " ) " +
            " );";
    /**
     * Default category names, read from string resources in the constructor. onCreate binds them
     * into the seed inserts, so they must be set before the first database open.
     */
    String paragon;
    String invoice;
    String others;


    /**
     * New lists always start not completed. Returns the new row id, or -1 when
     * SQLiteDatabase.insert fails.
     */
    public long createShoppingList(String name, long shopping_list_user_id) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues val = new ContentValues();
        val.put(SHOPPING_LIST_NAME, name);
        val.put(SHOPPING_LIST_USER_ID, shopping_list_user_id);
        val.put(SHOPPING_LIST_STATUS, 0);
        return database.insert(TABLE_SHOPPING_LISTS, null, val);
    }

    /**
     * Returns null when no list has this id. Otherwise the first row is mapped, which also loads
     * its positions and recomputes its completed flag.
     */
    public ShoppingList getShoppingList(long shopping_list_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        ShoppingList shopping = null;
        Cursor c = db.query(TABLE_SHOPPING_LISTS, new String[]{" * "},
                SHOPPING_LIST_ID + " = ?",
                new String[]{String.valueOf(shopping_list_id)}, null, null, null);
        if (c != null) {
            if (c.moveToNext()) {
                shopping = cursorToShoppingList(c);
            }
        }
        c.close();
        return shopping;
    }

    /**
     * Removes only the list row. Its positions stay in the positions table, because this method
     * deletes nothing there.
     */
    public void deleteShoppingList(long shoppingListId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_SHOPPING_LISTS, SHOPPING_LIST_ID + " = ? ", new String[]{String.valueOf(shoppingListId)});
    }

    /**
     * Returns lists in the table's natural order. Each list costs one extra query, because
     * cursorToShoppingList loads its positions.
     */
    public ArrayList<ShoppingList> getAllShoppingLists(long userId) {
        ArrayList<ShoppingList> shoppingLists = new ArrayList<>();
        SQLiteDatabase database = getReadableDatabase();
        Cursor c = database.query(TABLE_SHOPPING_LISTS, new String[]{"*"}, SHOPPING_LIST_USER_ID + " = ?", new String[]{String.valueOf(userId)}, null, null, null);
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                ShoppingList shoppingList = cursorToShoppingList(c);
                shoppingLists.add(shoppingList);
                c.moveToNext();
            }
        }
        c.close();
        return shoppingLists;
    }

    /**
     * Always writes the list status. When checkboxCLicked is true, the same value is also copied
     * onto every position of the list, so ticking a list ticks all of its items.
     */
    public void updateShoppingListStatus(long shopping_list_id, boolean shopping_list_status, boolean checkboxCLicked) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues val = new ContentValues();
        val.put(SHOPPING_LIST_STATUS, shopping_list_status ? 1 : 0);
        database.update(TABLE_SHOPPING_LISTS, val, SHOPPING_LIST_ID + " = ? ", new String[]{String.valueOf(shopping_list_id)});
        if (checkboxCLicked) {
            ContentValues val2 = new ContentValues();
            // The two branches cover false and true and differ only in the value written. For
            // example, status true with the checkbox clicked sets every position of that list to
            // 1.
            if (shopping_list_status == false) {
                val2.put(S_L_POSITION_STATUS, 0);
                database.update(TABLE_SHOPPING_LIST_POSITIONS, val2, S_L_POSITION_SHOPPING_LIST_ID + " = ?", new String[]{String.valueOf(shopping_list_id)});
            } else if (shopping_list_status) {
                val2.put(S_L_POSITION_STATUS, 1);
                database.update(TABLE_SHOPPING_LIST_POSITIONS, val2, S_L_POSITION_SHOPPING_LIST_ID + " = ?", new String[]{String.valueOf(shopping_list_id)});
            }
        }
    }

    /**
     * Builds a list and its positions. When there are positions, completed comes from them: it is
     * true only if every position is checked. Three positions with one unchecked give false,
     * whatever the stored status says.
     */
    public ShoppingList cursorToShoppingList(Cursor c) {
        ShoppingList shoppingList = new ShoppingList();
        shoppingList.setId(c.getLong(c.getColumnIndex(SHOPPING_LIST_ID)));
        shoppingList.setName(c.getString(c.getColumnIndex(SHOPPING_LIST_NAME)));
        // This stored value survives only for a list with no positions, because the loop below
        // overwrites it otherwise.
        shoppingList.setCompleted(c.getLong(c.getColumnIndex(SHOPPING_LIST_STATUS)) == 1);
        shoppingList.setUserId(c.getLong(c.getColumnIndex(SHOPPING_LIST_USER_ID)));
        // The cast holds because getAllPositionsForShoppingList builds an ArrayList.
        ArrayList<SLPosition> positions = (ArrayList<SLPosition>) getAllPositionsForShoppingList(shoppingList.getId());
        if (positions.size() > 0) {
            boolean checked = true;
            for (SLPosition i : positions) {
                if (!i.isStatus()) {
                    checked = false;
                    break;
                }
            }
            shoppingList.setCompleted(checked);
        }
        shoppingList.setPositions(positions);
        return shoppingList;
    }

    /**
     * Works on the user table, not on shopping lists. It performs the same update-then-insert as
     * insertOrUpdateUser: it matches on the user id and inserts the full row, id included, when no
     * row was updated.
     */
    public void insertOrUpdateShoppingList(User user) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues val = new ContentValues();
        val.put(USER_COLUMN_ID, user.getId_user());
        val.put(USER_COLUMN_NAME, user.getName());
        val.put(USER_COLUMN_SURNAME, user.getSurname());
        val.put(USER_COLUMN_EMAIL, user.getEmail());
        val.put(USER_COLUMN_PASSWORD, user.getPassword());
        val.put(USER_COLUMN_TOKEN, user.getToken());
        val.put(USER_COLUMN_IS_REGISTERED, user.getIs_registered());
        // The update values leave out the id column, since the id is the match key. An insert
        // happens only when the update changed zero rows.
        long result = database.update(TABLE_USER, updateContentValues(user), USER_COLUMN_ID + " = ?", new String[]{String.valueOf(user.getId_user())});
        if (result == 0) {
            database.insert(TABLE_USER, null, val);
        }
    }

    /**
     * The argument order is list id, name, category, quantity, which differs from the column
     * order. New positions always start unchecked.
     */
    public long createShoppingListPosition(long shopping_list_id, String positon_name, String position_category, String position_quantity) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(S_L_POSITION_SHOPPING_LIST_ID, shopping_list_id);
        values.put(S_L_POSITION_NAME, positon_name);
        values.put(S_L_POSITION_QUANTITY, position_quantity);
        values.put(S_L_POSITION_CATEGORY, position_category);
        values.put(S_L_POSITION_STATUS, 0);
        return database.insert(TABLE_SHOPPING_LIST_POSITIONS, null, values);
    }

    /**
     * Sets every position of one list to the same checked state. It does not touch the list row's
     * own status.
     */
    public void updateAllPositionsStatusForShoppingList(long shoppingListId, boolean status) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues val = new ContentValues();
        val.put(S_L_POSITION_STATUS, status ? 1 : 0);
        database.update(TABLE_SHOPPING_LIST_POSITIONS, val, S_L_POSITION_SHOPPING_LIST_ID + " = ?", new String[]{String.valueOf(shoppingListId)});
    }

    /**
     * Returns an empty list when the list has no positions. Rows come in the table's natural
     * order.
     */
    public List<SLPosition> getAllPositionsForShoppingList(long shoppingListId) {
        List<SLPosition> positions = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_SHOPPING_LIST_POSITIONS, new String[]{" * "},
                S_L_POSITION_SHOPPING_LIST_ID + " = ?",
                new String[]{String.valueOf(shoppingListId)}, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    SLPosition position = cursorToSlPosition(c);
                    positions.add(position);
                    c.moveToNext();
                }
            }
        }
        c.close();
        return positions;
    }

    public void deleteSLPosition(long positionId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_SHOPPING_LIST_POSITIONS, S_L_POSITION_ID + " = ? ", new String[]{String.valueOf(positionId)});
    }

    /**
     * Changes one position only. A list's completed flag is recomputed from its positions the next
     * time it is read.
     */
    public void updateSLPositionStatus(long shoppingListPositionId, boolean positionStatus) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues val = new ContentValues();
        val.put(S_L_POSITION_STATUS, positionStatus ? 1 : 0);
        db.update(TABLE_SHOPPING_LIST_POSITIONS, val, S_L_POSITION_ID + "  = ? ", new String[]{String.valueOf(shoppingListPositionId)});
    }

    /**
     * The status becomes true only for a stored 1. Any other value, including 0, reads as
     * unchecked.
     */
    public SLPosition cursorToSlPosition(Cursor c) {
        SLPosition position = new SLPosition();
        position.setId(c.getLong(c.getColumnIndex(S_L_POSITION_ID)));
        position.setName(c.getString(c.getColumnIndex(S_L_POSITION_NAME)));
        position.setQuantity(c.getString(c.getColumnIndex(S_L_POSITION_QUANTITY)));
        position.setShoppingListId(c.getLong(c.getColumnIndex(S_L_POSITION_SHOPPING_LIST_ID)));
        position.setCategory(c.getString(c.getColumnIndex(S_L_POSITION_CATEGORY)));
        position.setStatus(c.getLong(c.getColumnIndex(S_L_POSITION_STATUS)) == 1);
        return position;
    }

    /**
     * Upserts the list for one user and month key. The update rewrites the date and the previous
     * realisation. When no row matches, a new row is inserted. Either way the list is then read
     * back fresh, with its positions loaded.
     */
    public BudgetList insertOrUpdateBudgetList(Context context, String budgetListDate, long userId, long realisationFromPreviousMonth) {
        SQLiteDatabase db = this.getWritableDatabase();
        BudgetList budgetList = null;
        // Despite the name, outputId holds the count of updated rows, not a row id.
        long outputId = db.update(TABLE_BUDGET_LIST, budgetListUpdateContentValues(budgetListDate, realisationFromPreviousMonth), BUDGET_LIST_DATE + " = ? AND " + BUDGET_LIST_USER_ID + " = ?", new String[]{budgetListDate, String.valueOf(userId)});
        if (outputId == 0) {
            long newId = db.insert(TABLE_BUDGET_LIST, null, budgetListInsertContenValues(budgetListDate, userId, realisationFromPreviousMonth));
            Log.i("DB", "budget created");
            // When the insert fails it yields -1, so this lookup finds no row and the method
            // returns null.
            budgetList = getBudgetList(context, newId);
        } else {
            Log.i("DB", "budget updated");
            budgetList = getBudgetListByDate(context, budgetListDate, userId);
        }
        return budgetList;
    }

    /**
     * Looks up by primary key and returns null when no row matches.
     */
    public BudgetList getBudgetList(Context context, long budgetListId) {
        BudgetList budgetList = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_BUDGET_LIST, new String[]{" * "}, BUDGET_LIST_ID + "=  ?",
                new String[]{String.valueOf(budgetListId)}, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                budgetList = createBudgetListFromCursor(context, c);
            }
        }
        c.close();
        return budgetList;
    }

    /**
     * Returns null when the user has no list for that exact date text.
     */
    public BudgetList getBudgetListByDate(Context context, String date, long userId) {
        BudgetList budgetList = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_BUDGET_LIST, new String[]{" * "}, BUDGET_LIST_DATE + "=  ? AND " + BUDGET_LIST_USER_ID + " = ? ",
                new String[]{date, String.valueOf(userId)}, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                budgetList = createBudgetListFromCursor(context, c);
            }
        }
        c.close();
        return budgetList;
    }

    /**
     * Deletes the list row only and returns true when at least one row went. Positions for that
     * date stay until deleteBLPositionsForUserBudgetListDate is called.
     */
    public boolean deleteBudgetByDate(String date, long userId) {
        boolean success = false;
        SQLiteDatabase db = this.getWritableDatabase();
        int deletedRows = db.delete(TABLE_BUDGET_LIST,
                BUDGET_LIST_DATE + " = ? AND " + BUDGET_LIST_USER_ID + " ="
                        + " ? ", new String[]{date, String.valueOf(userId)});
        if (deletedRows > 0) {
            success = true;
        }
        return success;
    }

    /**
     * Sorts by the date column as text, so the order is lexical. Each list also loads its
     * positions, one query per list.
     */
    public List<BudgetList> getAllBudgetListForUser(Context context, long user_id) {
        List<BudgetList> budgetsList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_BUDGET_LIST, new String[]{"*"}, BUDGET_LIST_USER_ID + " = ?", new String[]{String.valueOf(user_id)}, null, null, BUDGET_LIST_DATE + " ASC");
        if (c != null) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    BudgetList budget = createBudgetListFromCursor(context, c);
                    budgetsList.add(budget);
                    c.moveToNext();
                }
            }
        }
        c.close();
        return budgetsList;
    }

    /**
     * Returns true when any row matches the user and the exact date text.
     */
    public boolean checkIfBudgetListExists(long userId, String listDate) {
        boolean exists = false;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_BUDGET_LIST, new String[]{BUDGET_LIST_DATE}, BUDGET_LIST_DATE + " = ?  AND " + BUDGET_LIST_USER_ID + " = ? ", new String[]{listDate, String.valueOf(userId)}, null, null, null);
        if (c.getCount() > 0) {
            exists = true;
        }
        c.close();
        return exists;
    }

    /**
     * The user id is left out because it is part of the update's match condition.
     */
    private ContentValues budgetListUpdateContentValues(String budgetListDate, long realisationFromPreviousMonth) {
        ContentValues values = new ContentValues();
        values.put(BUDGET_LIST_DATE, budgetListDate);
        values.put(BUDGET_LIST_PREVIOUS_MONTH_REALISATION, realisationFromPreviousMonth);
        return values;
    }

    /**
     * Unlike the update values, the insert also writes the owning user id.
     */
    private ContentValues budgetListInsertContenValues(String budgetListDate, long userId, long realisationFromPreviousMonth) {
        ContentValues values = new ContentValues();
        values.put(BUDGET_LIST_DATE, budgetListDate);
        values.put(BUDGET_LIST_USER_ID, userId);
        values.put(BUDGET_LIST_PREVIOUS_MONTH_REALISATION, realisationFromPreviousMonth);
        return values;
    }

    /**
     * Maps a row and fills in derived state. Month and year are both set from the stored date
     * string, the previous date is set from the date and the carried realisation, and the plan
     * positions are loaded with a separate query.
     */
    private BudgetList createBudgetListFromCursor(Context context, Cursor c) {
        BudgetList budgetList = new BudgetList(context);
        budgetList.setId(c.getLong(c.getColumnIndex(BUDGET_LIST_ID)));
        budgetList.setDate(c.getString(c.getColumnIndex(BUDGET_LIST_DATE)));
        budgetList.setMonth(budgetList.getDate());
        budgetList.setYear(budgetList.getDate());
        budgetList.setUserId(c.getLong(c.getColumnIndex(BUDGET_LIST_USER_ID)));
        budgetList.setRealisationsFromPreviousMonth(c.getLong(c.getColumnIndex(BUDGET_LIST_PREVIOUS_MONTH_REALISATION)));
        budgetList.setPreviousDate(budgetList.getDate(), budgetList.getRealisationsFromPreviousMonth());
        // Positions are found by date and user, not by the list's id, so they must carry exactly
        // the same date text.
        budgetList.setPlan(getBLPositionsForBudgetList(budgetList.getDate(), budgetList.getUserId()));
        return budgetList;
    }


    /**
     * Upserts one position keyed on user, budget date and tag name. If nothing matches, the full
     * row is inserted, user id included.
     */
    public void insertOrUpdateBLPositionNew(BLPosition item) {
        SQLiteDatabase db = this.getWritableDatabase();
        long result = db.update(TABLE_BUDGET_LIST_POSITIONS, blUpdateContentValues(item),
                BL_POSITIONS_USER_ID + " = ? AND " + BL_POSITIONS_BUDGET_LIST_DATE + " = ? " +
                        "AND " + BL_POSITIONS_TAG_NAME + " = ?", new String[]{String.valueOf(item.getUserId()),
                        item.getBudgetListDate(), item.getTagName()});
        if (result == 0) {
            db.insert(TABLE_BUDGET_LIST_POSITIONS, null, blInsertContenValues(item));
        }
    }

    /**
     * Builds a partial update. A field is skipped when its value is null or -1, so a caller can
     * change one price without touching the other.
     */
    private ContentValues blUpdateContentValues(BLPosition item) {
        ContentValues val = new ContentValues();
        if (item.getBudgetListDate() != null) {
            val.put(BL_POSITIONS_BUDGET_LIST_DATE, item.getBudgetListDate());
        }

        // Only -1 means "unchanged". A price of 0 is written as 0.
        if (item.getPlannedPrice() != -1) {
            val.put(BL_POSITIONS_PLANNED_PRICE, item.getPlannedPrice());
        }
        if (item.getRealisationPrice() != -1) {
            val.put(BL_POSITIONS_REALISATION_PRICE, item.getRealisationPrice());
        }
        if (item.getTagName() != null) {
            val.put(BL_POSITIONS_TAG_NAME, item.getTagName());
        }
        return val;
    }

    /**
     * Writes every field as given, with no sentinel filtering, so a -1 price passed here is stored
     * as -1.
     */
    private ContentValues blInsertContenValues(BLPosition item) {
        ContentValues val = new ContentValues();
        val.put(BL_POSITIONS_BUDGET_LIST_DATE, item.getBudgetListDate());
        val.put(BL_POSITIONS_PLANNED_PRICE, item.getPlannedPrice());
        val.put(BL_POSITIONS_REALISATION_PRICE, item.getRealisationPrice());
        val.put(BL_POSITIONS_TAG_NAME, item.getTagName());
        val.put(BL_POSITIONS_USER_ID, item.getUserId());
        return val;
    }


    /**
     * Returns null when no position matches all three keys. Otherwise the first match is returned.
     */
    public BLPosition getBLPositionWithBudgetDateUserIdAndTagName(String budgetListDate, long userId, String tagName) {
        BLPosition position = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_BUDGET_LIST_POSITIONS, new String[]{" * "},
                BL_POSITIONS_BUDGET_LIST_DATE + " = ? AND " + BL_POSITIONS_USER_ID + " = ? AND " + BL_POSITIONS_TAG_NAME +
                        " = ? ", new String[]{budgetListDate, String.valueOf(userId), tagName}, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                position = createBLPositionFromCursor(c);
            }
        }
        c.close();
        return position;
    }

    /**
     * Positions come back sorted by tag name in ascending order. Each one triggers a tag lookup in
     * createBLPositionFromCursor.
     */
    public List<BLPosition> getBLPositionsForBudgetList(String budgetListDate, long userId) {
        List<BLPosition> positions = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_BUDGET_LIST_POSITIONS, new String[]{" * "},
                BL_POSITIONS_BUDGET_LIST_DATE + " = ? AND " + BL_POSITIONS_USER_ID + " = ?", new String[]{budgetListDate,
                        String.valueOf(userId)}, null, null, BL_POSITIONS_TAG_NAME + " ASC ");
        if (c != null) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    BLPosition blPosition = createBLPositionFromCursor(c);
                    positions.add(blPosition);
                    c.moveToNext();
                }
            }
        }
        c.close();
        return positions;
    }

    /**
     * Removes the single position for one tag within one user's budget date.
     */
    public void deleteBLPositionForUserBudgetListDate(long userId, String budgetListDate, String tagName) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_BUDGET_LIST_POSITIONS, BL_POSITIONS_USER_ID + " =  ?" + " AND " + BL_POSITIONS_BUDGET_LIST_DATE + " = ? " +
                " AND " + BL_POSITIONS_TAG_NAME + " = ? ", new String[]{String.valueOf(userId), budgetListDate, tagName});
    }

    /**
     * Removes every position for one user and budget date, leaving the budget list row itself
     * untouched.
     */
    public void deleteBLPositionsForUserBudgetListDate(long userId, String budgetListDate) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_BUDGET_LIST_POSITIONS, BL_POSITIONS_USER_ID + " =  ?" + " AND " + BL_POSITIONS_BUDGET_LIST_DATE + " = ? ", new String[]{String.valueOf(userId), budgetListDate});
    }

    /**
     * Maps a position row, then looks its tag up by name to fill in the tag id.
     */
    private BLPosition createBLPositionFromCursor(Cursor c) {
        BLPosition blPosition = new BLPosition();
        blPosition.setId(c.getLong(c.getColumnIndex(BL_POSITIONS_ID)));
        blPosition.setTagName(c.getString(c.getColumnIndex(BL_POSITIONS_TAG_NAME)));
        blPosition.setPlannedPrice(c.getDouble(c.getColumnIndex(BL_POSITIONS_PLANNED_PRICE)));
        blPosition.setRealisationPrice(c.getDouble(c.getColumnIndex(BL_POSITIONS_REALISATION_PRICE)));
        blPosition.setBudgetListDate(c.getString(c.getColumnIndex(BL_POSITIONS_BUDGET_LIST_DATE)));
        blPosition.setUserId(c.getLong(c.getColumnIndex(BL_POSITIONS_USER_ID)));
        // getSingleTagByName returns a blank Tag when no tag has that name, so the id then comes
        // from that blank object.
        blPosition.setTagId(getSingleTagByName(blPosition.getTagName()).getId_tag());
        return blPosition;
    }


    /**
     * Private, so instances come only from getInstance. The three category names are read here
     * because onCreate, which inserts them, runs later, on the first database open.
     */
    private MySQLiteHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.paragon = context.getString(R.string.default_category_one);
        this.invoice = context.getString(R.string.default_category_two);
        this.others = context.getString(R.string.default_category_three);

    }

    /**
     * Opens the database if needed and returns a writable handle.
     */
    public SQLiteDatabase getDatabase()
    {
        return this.getWritableDatabase();
    }

    /**
     * The first call creates the helper. Later calls return the same object, whatever context they
     * pass.
     */
    public static MySQLiteHelper getInstance(Context context) {
        if (instance == null) {
            // Holding the application context rather than the caller's context keeps the singleton
            // from retaining a shorter-lived context.
            instance = new MySQLiteHelper(context.getApplicationContext());
        }
        return instance;
    }


    /**
     * Runs once, on the first open of a missing database file, and again from onUpgrade. It builds
     * every table and seeds three default categories with fixed ids.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        if (!database.isReadOnly()) {
            database.execSQL("PRAGMA foreign_keys=ON");
        }
        database.execSQL(DATABASE_CREATE_KWITEK);
        database.execSQL(DATABASE_CREATE_KATEGORIA);
        database.execSQL(DATABASE_CREATE_TAG);
        database.execSQL(DATABASE_CREATE_USER);
        database.execSQL(DATABASE_CREATE_PRODUKT);
        database.execSQL(DATABASE_CREATE_OBRAZ);
        database.execSQL(DATABASE_CREATE_SKLEP);
        database.execSQL(DATABASE_CREATE_TEMP_PICTURE);
        database.execSQL(DATABASE_CREATE_KWITEKTAG);
        database.execSQL(DATABASE_CREATE_UPLOAD_ITEM);
        // default categories, names bound as arguments
        String ins1 = "insert into categories(id_category,name)values (" + 5 + ",?)";
        String ins2 = "insert into categories(id_category,name)values (" + 8 + ",?)";
        String ins3 = "insert into categories(id_category,name)values (" + 3 + ",?)";
        // Binding the names as arguments keeps a translated name that contains a quote from
        // breaking the SQL. The categories table must already exist at this point.
        database.execSQL(ins1, new Object[]{paragon});
        database.execSQL(ins2, new Object[]{invoice});
        database.execSQL(ins3, new Object[]{others});
        // The shopping and budget tables are created after the seed inserts. They are also in
        // onUpgrade's drop list, so a rebuild recreates them too.
        database.execSQL(DATABASE_CREATE_SHOPPING_LISTS);
        database.execSQL(DATABASE_CREATE_SHOPPING_LIST_POSITIONS);
        database.execSQL(DATABASE_CREATE_BUDGETS_LISTS);
        database.execSQL(DATABASE_CREATE_BL_POSITIONS);

    }

    /**
     * Ignores both version numbers. Every known table is dropped and the schema is rebuilt empty,
     * so all receipts, users and lists stored locally are removed.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion,
                          int newVersion) {

        database.execSQL("DROP TABLE IF EXISTS " + TABLE_KWITKI);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORY);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_TAG);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCT);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_OBRAZ);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_SHOP);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_TEMP_PICTURE);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_KWITEKTAG);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_UPLOAD_ITEM);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_SHOPPING_LISTS);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_SHOPPING_LIST_POSITIONS);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_BUDGET_LIST);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_BUDGET_LIST_POSITIONS);
        // Rebuilds the schema on the same handle after the drops.
        onCreate(database);
    }

    /**
     * Checks only whether the file is at the app's database path. Nothing is opened or created.
     */
    public static boolean doesDatabaseExist(Context context, String dbName) {
        File dbFile = context.getDatabasePath(dbName);
        return dbFile.exists();
    }

    /**
     * Overridden with an empty body, so a close call keeps the shared connection open for the
     * singleton's later calls.
     */
    @Override
    public synchronized void close()
    {
    }



    /**
     * Empties the user, upload, temp picture, tag, shop, product, image, receipt and receipt-tag
     * tables. Categories, shopping lists and budget tables are kept.
     */
    public void clearDatabase() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_USER, null, null);
        db.delete(TABLE_UPLOAD_ITEM,null,null);
        db.delete(TABLE_TEMP_PICTURE,null,null);
        db.delete(TABLE_TAG,null,null);
        db.delete(TABLE_SHOP,null,null);
        db.delete(TABLE_PRODUCT,null,null);
        db.delete(TABLE_OBRAZ,null,null);
        db.delete(TABLE_KWITKI,null,null);
        db.delete(TABLE_KWITEKTAG,null,null);


    }


    //    Tabelka Uzytkownik
    public void insertOrUpdateUser(User user) {
        // Upserts a user by id. The update writes everything except the id. When it changes no
        // row, the full row including the given id is inserted, and a missing email or token makes
        // that insert fail.
        SQLiteDatabase database = getWritableDatabase();
        ContentValues val = new ContentValues();
        val.put(USER_COLUMN_ID,user.getId_user());
        val.put(USER_COLUMN_NAME,user.getName());
        val.put(USER_COLUMN_SURNAME,user.getSurname());
        val.put(USER_COLUMN_EMAIL,user.getEmail());
        val.put(USER_COLUMN_PASSWORD,user.getPassword());
        val.put(USER_COLUMN_TOKEN,user.getToken());
        val.put(USER_COLUMN_IS_REGISTERED,user.getIs_registered());

        long result = database.update(TABLE_USER,updateContentValues(user),USER_COLUMN_ID + " = ?",new String[]{String.valueOf(user.getId_user())});

        if(result==0){
            database.insert(TABLE_USER,null,val);
        }
    }

    /**
     * The result is true exactly when at least one row has this user id, because moveToFirst
     * succeeds only on a non-empty cursor.
     */
    public boolean checkIfUserExists(long user_id) {
        SQLiteDatabase database = getReadableDatabase();
        Cursor c = database.query(TABLE_USER, new String[]{"*"}, USER_COLUMN_ID + " = ?", new String[]{String.valueOf(user_id)}, null, null, null);
        boolean userExists = false;
        if(c.moveToFirst()){
            if(c.getCount()==0){
                userExists=false;
                c.close();
            }else{
                userExists=true;
                c.close();
            }
        }else{
            c.close();
            userExists=false;
        }

        return userExists;
    }

    /**
     * Removes only the user row. Receipts, lists and budgets owned by that id stay.
     */
    public void deleteUserById(long user_id) {
        SQLiteDatabase database = getWritableDatabase();
        database.delete(TABLE_USER,USER_COLUMN_ID + "= ?",
                new String[]{String.valueOf(user_id)});
    }


    /**
     * is_registered is not copied onto the returned User.
     */
    public User cursorToUserObject(Cursor c) {
        User user = new User();
        user.setId_user(c.getLong(c.getColumnIndex(USER_COLUMN_ID)));
        user.setName(c.getString(c.getColumnIndex(USER_COLUMN_NAME)));
        user.setSurname(c.getString(c.getColumnIndex(USER_COLUMN_SURNAME)));
        user.setEmail(c.getString(c.getColumnIndex(USER_COLUMN_EMAIL)));
        user.setPassword(c.getString(c.getColumnIndex(USER_COLUMN_PASSWORD)));
        user.setToken(c.getString(c.getColumnIndex(USER_COLUMN_TOKEN)));
        return user;
    }

    /**
     * Unlike the Receipt version, this one has no sentinel checks. Every field, nulls included,
     * overwrites the stored row.
     */
    private ContentValues updateContentValues(User user){
        ContentValues updateContentValues = new ContentValues();
        updateContentValues.put(USER_COLUMN_NAME, user.getName());
        updateContentValues.put(USER_COLUMN_SURNAME,user.getSurname());
        updateContentValues.put(USER_COLUMN_EMAIL, user.getEmail());
        updateContentValues.put(USER_COLUMN_PASSWORD,user.getPassword());
        updateContentValues.put(USER_COLUMN_TOKEN,user.getToken());
        updateContentValues.put(USER_COLUMN_IS_REGISTERED,user.getIs_registered());
        return updateContentValues;
    }



//    TABELKA KWITEK

    public void insertOrUpdateReceipt(Receipt paragon){

        // Upserts a receipt by id. The update writes only the fields that pass the sentinel checks
        // in updateContentValues(Receipt). When no row has that id, the full row is inserted with
        // the same id.
        SQLiteDatabase database = getWritableDatabase();

        //insert or update
        long result = database.update(TABLE_KWITKI,updateContentValues(paragon),COLUMN_ID + " = ?",new String[]{String.valueOf(paragon.getId())});
        if(result==0){
            database.insert(TABLE_KWITKI,null,receiptInsertContentValues(paragon));
        }

    }

    /**
     * Deletes the receipt row only. Its products, images and tag links are left in their own
     * tables.
     */
    public void deleteReceipt(long id_kwitek) {
        SQLiteDatabase database = getWritableDatabase();
        database.delete(TABLE_KWITKI,COLUMN_ID + " = ?",
                new String[]{String.valueOf(id_kwitek)});
    }

    /**
     * Returns null when no receipt has this id, and otherwise the mapped first row.
     */
    public Receipt getSingleReceipt(long receipt_id) {
        SQLiteDatabase database = getWritableDatabase();
        Cursor c = database.query(TABLE_KWITKI, new String[]{"*"}, COLUMN_ID + "= ?", new String[]{String.valueOf(receipt_id)}, null, null, null);
        Receipt receipt = null;
        if (c != null) {
            if (c.moveToFirst()) {
                receipt = cursorToKwitek(c);
            }
        }
        c.close();
        return receipt;
    }



    /**
     * Only rows with is_done exactly 0; NULL or other values are left out.
     */
    public List<Receipt> getUndoneReceiptsForUser(long userId) {
        List<Receipt> kwitki = new ArrayList<>();
        SQLiteDatabase database = getReadableDatabase();
        // There is no ORDER BY, so rows come back in SQLite's own order.
        Cursor c = database.query(TABLE_KWITKI, new String[]{"*"},COLUMN_IS_DONE + " = ? and " + COLUMN_ID_USER + " = ?", new String[]{String.valueOf(0),String.valueOf(userId)}, null, null, null);
        if(c.moveToFirst()){

            while(!c.isAfterLast()){
                Receipt kw = cursorToKwitek(c);
                kwitki.add(kw);
                c.moveToNext();
            }

        }
        c.close();
        return kwitki;
    }
    /**
     * Reads receipts of every user, not just one.
     */
    public List<Receipt> getAllReceipt() {
        List<Receipt> kwitki = new ArrayList<>();
        SQLiteDatabase database = getReadableDatabase();
        // The sort puts undone before done, newest date first, then highest id. For example,
        // (is_done 0, 2 May), (0, 1 May), (1, 3 May) come back in that order. SQLite places a NULL
        // is_done ahead of 0.
        Cursor c = database.query(TABLE_KWITKI, new String[]{"*"}, null, null, null, null, COLUMN_IS_DONE +", date(" + COLUMN_DATA + ") DESC, " + COLUMN_ID + " DESC");
        if(c.moveToFirst()){

            while(!c.isAfterLast()){
                Receipt kw = cursorToKwitek(c);
                kwitki.add(kw);
                c.moveToNext();
            }

        }
        c.close();
        return kwitki;
    }

    /**
     * Returns receipts that carry the named tag and belong to the user, with the same sort as
     * getAllReceipt.
     */
    public List<Receipt> getAllReceiptsForUserWithTag(long userId, String tag_name)
    {
        SQLiteDatabase database = getReadableDatabase();
        // The tag name must match exactly. A receipt linked to the same tag twice appears twice in
        // the result.
        String query = "select kwit.* from receipts kwit  inner join receipt_tag tag ON kwit.id= tag.id_receipt where tag.tag_name = ?" +
                " and kwit.id_user = ? order by " + COLUMN_IS_DONE +", date(" + COLUMN_DATA + ") DESC, " + COLUMN_ID + " DESC";
        Cursor c = database.rawQuery(query,new String[]{String.valueOf(tag_name),String.valueOf(userId)});
        List<Receipt> kwitki = new ArrayList<>();
        if(c.moveToFirst())
        {
            while(!c.isAfterLast())
            {
                Receipt t = cursorToKwitek(c);
                kwitki.add(t);
                c.moveToNext();
            }
        }
        c.close();
        return kwitki;


    }



    /**
     * Selects a user's receipts whose warranty text is "true". Undone come first, then the
     * earliest warranty date, then the highest id, so the nearest expiry leads within each group.
     */
    public List<Receipt> getAllReceiptsForUserOnWarranty(long user_id) {

        List<Receipt> kwitki = new ArrayList<>();
        SQLiteDatabase database = getReadableDatabase();
        Cursor c = database.query(TABLE_KWITKI, new String[]{"*"}, COLUMN_WARRANTY + " = ? and " + COLUMN_ID_USER + " = ?", new String[]{"true",String.valueOf(user_id)}, null, null, COLUMN_IS_DONE +", date(" + COLUMN_DATA_WARRANTY + ") ASC, " + COLUMN_ID + " DESC");
        if(c.moveToFirst()){

            while(!c.isAfterLast()){
                Receipt kw = cursorToKwitek(c);
                kwitki.add(kw);
                c.moveToNext();
            }

        }
        c.close();
        return kwitki;
    }






    /**
     * Filters by category id and user, with the same is_done, date and id sort as the other
     * receipt lists.
     */
    public List<Receipt> getAllReceiptsForUserWithCategoryId(long user_id,long category_id) {
        List<Receipt> kwitki = new ArrayList<>();
        SQLiteDatabase database = getReadableDatabase();
        Cursor c = database.query(TABLE_KWITKI, new String[]{"*"}, COLUMN_CATEGORY + " = ? and " + COLUMN_ID_USER + " = ?", new String[]{String.valueOf(category_id),String.valueOf(user_id)}, null, null, COLUMN_IS_DONE +", date(" + COLUMN_DATA + ") DESC, " + COLUMN_ID + " DESC");
        if(c.moveToFirst()){

            while(!c.isAfterLast()){
                Receipt kw = cursorToKwitek(c);
                kwitki.add(kw);
                c.moveToNext();
            }

        }
        c.close();
        return kwitki;
    }

    /**
     * Loads every receipt of every user in display order and filters the rows in memory, so the
     * whole table is read on each call.
     */
    public List<Receipt> getAllReceiptsWithContainingTextInPos_Shop(String text){
        List<Receipt> kwitki = new ArrayList<>();
        SQLiteDatabase database = getReadableDatabase();

        Cursor c = database.query(TABLE_KWITKI, new String[]{"*"}, null, null, null, null, COLUMN_IS_DONE +", date(" + COLUMN_DATA + ") DESC, " + COLUMN_ID + " DESC");
        if(c.moveToFirst()){

            while(!c.isAfterLast()){
                Receipt kw = cursorToKwitek(c);
                // A case-sensitive substring match done in memory over every user's receipts. A
                // row without a header (one still in processing) or without a shop name is
                // matched by the other one.
                if((kw.getPos_header() != null && kw.getPos_header().contains(text)) || (kw.getShop_name() != null && kw.getShop_name().contains(text))){
                    kwitki.add(kw);
                }
                c.moveToNext();
            }

        }
        c.close();
        return kwitki;
    }



    /**
     * Unlike the other lists, this one sorts by upload date instead of receipt date within each
     * is_done group.
     */
    public List<Receipt> getAllReceiptsForUserId(long user_id)
    {
        List<Receipt> kwitki = new ArrayList<>();
        SQLiteDatabase database = getReadableDatabase();
        Cursor c = database.query(TABLE_KWITKI, new String[]{"*"}, COLUMN_ID_USER + " = ?", new String[]{String.valueOf(user_id)}, null, null, COLUMN_IS_DONE +", date(" + COLUMN_UPLOAD_DATA + ") DESC ," + COLUMN_ID + " DESC");

        if(c.moveToFirst()){

            while(!c.isAfterLast()){
                Receipt kw = cursorToKwitek(c);
                kwitki.add(kw);
                c.moveToNext();
            }

        }
        c.close();
        return kwitki;
    }

    /**
     * Every row here has is_done 1, so the sort falls through to date descending, then id
     * descending.
     */
    public List<Receipt> getAllDoneReceiptsForUser(long user_id) {

        List<Receipt> kwitki = new ArrayList<>();
        SQLiteDatabase database = getReadableDatabase();
        Cursor c = database.query(TABLE_KWITKI, new String[]{"*"}, COLUMN_ID_USER + " = ? and " + COLUMN_IS_DONE + " = ?", new String[]{String.valueOf(user_id),String.valueOf(1)}, null, null, COLUMN_IS_DONE +", date(" + COLUMN_DATA + ") DESC, " + COLUMN_ID + " DESC");

        if(c.moveToFirst()){

            while(!c.isAfterLast()){
                Receipt kw = cursorToKwitek(c);
                kwitki.add(kw);
                c.moveToNext();
            }

        }
        c.close();
        return kwitki;
    }
    /**
     * Writes only the first-enter flag of one receipt.
     */
    public void updateDocumentFirstEnter(long document_id,long first_enter){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_IS_FIRST_ENTER,first_enter);
        db.update(TABLE_KWITKI,values,COLUMN_ID + " = ?",new String[]{String.valueOf(document_id)});
    }

    /**
     * Counts rows by stepping through the cursor. The sort order has no effect on the count, and a
     * user with no receipts gives 0.
     */
    public int getCountReceiptsForUserById(long user_id) {
        int sum=0;
        SQLiteDatabase database = getReadableDatabase();
        Cursor c = database.query(TABLE_KWITKI, new String[]{"*"}, COLUMN_ID_USER + " = ?", new String[]{String.valueOf(user_id)}, null, null, COLUMN_IS_DONE +"," + COLUMN_POS_FIRST);
        if(c.moveToFirst()){
            while(!c.isAfterLast()){
                sum++;
                c.moveToNext();
            }
        }
        c.close();
        return sum;
    }

    public void deleteAllReceipts() {
        SQLiteDatabase database = getWritableDatabase();
        database.delete(TABLE_KWITKI,null,null);
    }

    /**
     * Writes every field as given, id included, so the new row keeps the Receipt's id and stores
     * sentinel values such as -1 unchanged.
     */
    private ContentValues receiptInsertContentValues(Receipt paragon) {
        ContentValues insertContentValues = new ContentValues();
        insertContentValues.put(COLUMN_ID_USER,paragon.getId_user());
        insertContentValues.put(COLUMN_ID,paragon.getId());
        insertContentValues.put(COLUMN_NAME, paragon.getName());
        insertContentValues.put(COLUMN_CATEGORY,paragon.getCategoryid());
        insertContentValues.put(COLUMN_SHOP, paragon.getIdshop());
        insertContentValues.put(COLUMN_SHOP_NAME,paragon.getShop_name());
        insertContentValues.put(COLUMN_DATA,paragon.getData());
        insertContentValues.put(COLUMN_UPLOAD_DATA,paragon.getUpload_date());
        insertContentValues.put(COLUMN_PRICE,paragon.getPrice());
        insertContentValues.put(COLUMN_WARRANTY,paragon.getWarranty());
        insertContentValues.put(COLUMN_DATA_WARRANTY,paragon.getWarrantydate());
        insertContentValues.put(COLUMN_PRZYPOMNIENIE,paragon.getReminder());
        insertContentValues.put(COLUMN_NOTE,paragon.getNote());
        insertContentValues.put(COLUMN_FILE,paragon.getFile());
        insertContentValues.put(COLUMN_POS_FIRST,paragon.getPos_header());
        insertContentValues.put(COLUMN_IS_DONE,paragon.getIs_done());
        insertContentValues.put(COLUMN_FILE_PATH,paragon.getFilePath());
        insertContentValues.put(COLUMN_THUMG_FILE_PATH,paragon.getThumbFilePath());
        insertContentValues.put(COLUMN_FILE_NO_COMPRESSION,paragon.getFileNoCompression());
        insertContentValues.put(COLUMN_IS_MANUALLY_EDITED,paragon.getIs_manually_edited());
        insertContentValues.put(COLUMN_IS_FIRST_ENTER,paragon.getIs_first_enter());
        insertContentValues.put(COLUMN_PROCESSING_QUALITY,paragon.getProcessing_quality());
        insertContentValues.put(COLUMN_TIME_PROCESSING,paragon.getTime_processing());
        return insertContentValues;
    }

    /**
     * Builds a partial update. A numeric field is skipped at -1 and a text field when it is null
     * or empty, so this path cannot clear a stored text column.
     */
    private ContentValues updateContentValues(Receipt paragon){
        ContentValues updateContentValues = new ContentValues();
        if(paragon.getId_user()!=-1){
            updateContentValues.put(COLUMN_ID_USER,paragon.getId_user());
        }
        if(paragon.getName()!=null && !paragon.getName().isEmpty()){
            updateContentValues.put(COLUMN_NAME, paragon.getName());
        }
        if(paragon.getCategoryid()!=-1){
            updateContentValues.put(COLUMN_CATEGORY,paragon.getCategoryid());
        }
        if(paragon.getIdshop()!=-1){
            updateContentValues.put(COLUMN_SHOP, paragon.getIdshop());
        }
        if(paragon.getShop_name()!=null && !paragon.getShop_name().isEmpty()){
            updateContentValues.put(COLUMN_SHOP_NAME,paragon.getShop_name());
        }
        if(paragon.getData()!=null && !paragon.getData().isEmpty()){
            updateContentValues.put(COLUMN_DATA,paragon.getData());
        }
        if(paragon.getUpload_date()!=null && !paragon.getUpload_date().isEmpty()){
            updateContentValues.put(COLUMN_UPLOAD_DATA,paragon.getUpload_date());
        }
        if(paragon.getPrice()!=-1){
            updateContentValues.put(COLUMN_PRICE,paragon.getPrice());
        }
        if(paragon.getWarranty()!=null && !paragon.getWarranty().isEmpty()){
            updateContentValues.put(COLUMN_WARRANTY,paragon.getWarranty());
        }
        if(paragon.getWarrantydate()!=null && !paragon.getWarrantydate().isEmpty()){
            updateContentValues.put(COLUMN_DATA_WARRANTY,paragon.getWarrantydate());
        }
        if(paragon.getReminder()!=-1){
            updateContentValues.put(COLUMN_PRZYPOMNIENIE,paragon.getReminder());
        }
        if(paragon.getNote()!=null && !paragon.getNote().isEmpty()){
            updateContentValues.put(COLUMN_NOTE,paragon.getNote());
        }
        if(paragon.getFile()!=null && !paragon.getFile().isEmpty()){
            updateContentValues.put(COLUMN_FILE,paragon.getFile());
        }
        if(paragon.getPos_header()!=null && !paragon.getPos_header().isEmpty()){
            updateContentValues.put(COLUMN_POS_FIRST,paragon.getPos_header());
        }
        // When is_done is written, manual-edit state follows it. Is_done 1 clears
        // is_manually_edited to 0. Is_done 0 with a non-zero is_manually_edited (for example 1, or
        // -1) stores 1. Is_done 0 with 0 leaves the column alone.
        if(paragon.getIs_done()!=-1){
            updateContentValues.put(COLUMN_IS_DONE,paragon.getIs_done());

                if(paragon.getIs_done()==1){
                    updateContentValues.put(COLUMN_IS_MANUALLY_EDITED,0);
                }else if(paragon.getIs_done()==0){
                    if(paragon.getIs_manually_edited()!=0){
                        updateContentValues.put(COLUMN_IS_MANUALLY_EDITED,1);
                    }
                }

        }
        if(paragon.getFilePath()!=null && !paragon.getFilePath().isEmpty()){
            updateContentValues.put(COLUMN_FILE_PATH,paragon.getFilePath());
        }
        if(paragon.getThumbFilePath()!=null && !paragon.getThumbFilePath().isEmpty()){
            updateContentValues.put(COLUMN_THUMG_FILE_PATH,paragon.getThumbFilePath());
        }
        if(paragon.getFileNoCompression()!=null && !paragon.getFileNoCompression().isEmpty()){
            updateContentValues.put(COLUMN_FILE_NO_COMPRESSION,paragon.getFileNoCompression());
        }
        // These two use 0, not -1, as "leave unchanged", so a stored value can never be reset to 0
        // through this method.
        if(paragon.getProcessing_quality()!=0){
            updateContentValues.put(COLUMN_PROCESSING_QUALITY,paragon.getProcessing_quality());
        }
        if(paragon.getTime_processing()!=0){
            updateContentValues.put(COLUMN_TIME_PROCESSING,paragon.getTime_processing());
        }
        return updateContentValues;
    }
    /**
     * Maps one receipt row. The processing quality and processing time columns are not copied onto
     * the Receipt.
     */
    private Receipt cursorToKwitek(Cursor c) {
        Receipt kw= new Receipt();

        // On an empty cursor the blank Receipt comes back unfilled.
        if(c.getCount()>0){

            kw.setId(c.getLong(c.getColumnIndex(COLUMN_ID)));
            kw.setId_user(c.getLong(c.getColumnIndex(COLUMN_ID_USER)));
            kw.setName(c.getString(c.getColumnIndex(COLUMN_NAME)));
            kw.setCategoryid(c.getLong(c.getColumnIndex(COLUMN_CATEGORY)));
            kw.setIdshop(c.getLong(c.getColumnIndex(COLUMN_SHOP)));
            kw.setShop_name(c.getString(c.getColumnIndex(COLUMN_SHOP_NAME)));
            kw.setData(c.getString(c.getColumnIndex(COLUMN_DATA)));
            kw.setUpload_date(c.getString(c.getColumnIndex(COLUMN_UPLOAD_DATA)));
            kw.setPrice(c.getDouble(c.getColumnIndex(COLUMN_PRICE)));
            kw.setWarranty(c.getString(c.getColumnIndex(COLUMN_WARRANTY)));
            kw.setWarrantydate(c.getString(c.getColumnIndex(COLUMN_DATA_WARRANTY)));
            kw.setReminder(c.getLong(c.getColumnIndex(COLUMN_PRZYPOMNIENIE)));
            kw.setNote(c.getString(c.getColumnIndex(COLUMN_NOTE)));
            kw.setFile(c.getString(c.getColumnIndex(COLUMN_FILE)));
            kw.setPos_header(c.getString(c.getColumnIndex(COLUMN_POS_FIRST)));
            kw.setIs_done(c.getLong(c.getColumnIndex(COLUMN_IS_DONE)));
            kw.setFilePath(c.getString(c.getColumnIndex(COLUMN_FILE_PATH)));
            kw.setThumbFilePath(c.getString(c.getColumnIndex(COLUMN_THUMG_FILE_PATH)));
            kw.setFileNoCompression(c.getString(c.getColumnIndex(COLUMN_FILE_NO_COMPRESSION)));
            kw.setIs_manually_edited(c.getLong(c.getColumnIndex(COLUMN_IS_MANUALLY_EDITED)));
            kw.setIs_first_enter(c.getLong(c.getColumnIndex(COLUMN_IS_FIRST_ENTER)));
        }
        return kw;
    }

    /**
     * Inserts only when no image row already has this URL, whichever receipt it belongs to. A URL
     * already used by another receipt is therefore not added again.
     */
    public void insertImageThumbIfNotExists(Image object) {
        SQLiteDatabase database = getWritableDatabase();
        if(!checkifImageExists(object.getUrl())){
            database.insert(TABLE_OBRAZ,null,imageInsertContentValues(object));
        }

    }

    /**
     * Inserts without any duplicate check.
     */
    public void insertImageThumb(Image obraz) {
        SQLiteDatabase database = getWritableDatabase();
        database.insert(TABLE_OBRAZ,null,imageInsertContentValues(obraz));
    }

    /**
     * Returns the first matching row in SQLite's natural order, or a blank Image when the receipt
     * has none.
     */
    public Image getFirsImageThumbforReceiptId(long paragon_id) {
        SQLiteDatabase database = getReadableDatabase();
        Image ob = new Image();
        Cursor c = database.query(TABLE_OBRAZ,new String[]{"*"},IMAGE_COLUMN_ID_RECEIPT + "= ?", new String[]{String.valueOf(paragon_id)},null,null,null);
        if(c.moveToFirst()){
            if(c.getCount()>0){
                ob = cursorToImageThumb(c);
                c.close();
            }else{
                c.close();
            }

        }else{
            c.close();
        }
        return ob;
    }

    /**
     * The result is true exactly when some image row has this URL.
     */
    public boolean checkifImageExists(String url) {
        boolean exists=false;
        SQLiteDatabase database = getReadableDatabase();
        Cursor c = database.query(TABLE_OBRAZ,new String[]{"*"},IMAGE_COLUMN_URL + " = ?", new String[]{url}, null,null,null);
        if(c.moveToFirst()){
            if(c.getCount()>0){
                exists=true;
                c.close();
            }else{
                exists=false;
                c.close();

            }

        }else{
            c.close();
            exists=false;
        }

        return exists;
    }

    /**
     * Counts the image rows for one receipt straight from the cursor's row count. A receipt
     * without images gives 0.
     */
    public int getImageCountForReceipt(long paragon_id) {
        int counter = 0;
        SQLiteDatabase database = getReadableDatabase();
        Cursor c = database.query(TABLE_OBRAZ,new String[]{IMAGE_COLUMN_ID},IMAGE_COLUMN_ID_RECEIPT + " = ?",new String[]{String.valueOf(paragon_id)},null,null,null);
        counter = c.getCount();
        c.close();
        return counter;
    }

    public void deleteAllImageThumbs() {
        SQLiteDatabase database = getWritableDatabase();
        database.delete(TABLE_OBRAZ,null,null);
    }

    private ContentValues imageInsertContentValues(Image image) {
        ContentValues insertContentValues = new ContentValues();
        insertContentValues.put(IMAGE_COLUMN_URL,image.getUrl());
        insertContentValues.put(IMAGE_COLUMN_ID_RECEIPT,image.getId_receipt());
        return insertContentValues;
    }

    /**
     * Reads id, URL and receipt id by column name.
     */
    public Image cursorToImageThumb(Cursor c) {
        Image ob = new Image();
        ob.setId_image(c.getLong(c.getColumnIndex(IMAGE_COLUMN_ID)));
        ob.setUrl(c.getString(c.getColumnIndex(IMAGE_COLUMN_URL)));
        ob.setId_receipt(c.getLong(c.getColumnIndex(IMAGE_COLUMN_ID_RECEIPT)));

        return ob;
    }
//    SKLEP
    public Shop insertAndReturnOrReturnShop(Shop sklep) {
        // Gives back one shop for a name. If no row has that exact name, a new one is inserted and
        // returned with its id. Otherwise the first existing row is returned.
        Shop new_sklep = null;
        if(!checkIfShopExists(sklep.getName())){
            new_sklep = insertShop(sklep);
        }else{
            new_sklep = getSingleShopByName(sklep.getName());
        }
        return new_sklep;
    }
    public Shop insertShop(Shop obj){
        SQLiteDatabase database = getWritableDatabase();
        Shop tg = new Shop();
        // Inserts the name, then reads the new row back to get its id. Any exception ends up
        // returning the blank Shop created above.
        try{
            ContentValues val = new ContentValues();
            val.put(SHOP_COLUMN_NAME,obj.getName());
            long lastId = database.insert(TABLE_SHOP,null,val);
            Cursor c = database.query(TABLE_SHOP,new String[]{"*"}, SHOP_COLUMN_ID + "= ?", new String[]{String.valueOf(lastId)}, null, null, null);
            if(c.moveToFirst()){
                tg = cursorToShopObject(c);
            }
            c.close();
        }catch(Exception ex){

        }
        return tg;
    }
    /**
     * Returns null when no shop has this id, unlike getSingleShopByName, which returns a blank
     * Shop.
     */
    public Shop getSingleShopById(long shop_id) {
        Shop sklep= null;
        SQLiteDatabase database = getReadableDatabase();
        Cursor c = database.query(TABLE_SHOP,new String[]{"*"}, SHOP_COLUMN_ID + "= ?", new String[]{String.valueOf(shop_id)},null,null,null);
        if(c.moveToFirst()){
            if(c.getCount()>0){
                sklep = cursorToShopObject(c);
                c.close();
            }else{
                c.close();
            }
        }else{
            c.close();
        }
        return sklep;
    }

    /**
     * Returns a blank Shop when the name is unknown, so callers cannot tell a miss by checking for
     * null.
     */
    public Shop getSingleShopByName(String shop_name) {
        SQLiteDatabase database = getReadableDatabase();
        Cursor c= database.query(TABLE_SHOP, new String[]{"*"}, SHOP_COLUMN_NAME + " = ?", new String[]{shop_name}, null, null, null);
        Shop sklep = new Shop();
        if(c.moveToFirst()){
            sklep = cursorToShopObject(c);
        }
        c.close();
        return sklep;
    }

    /**
     * The name must match exactly, case included. The result is true when at least one row
     * matches.
     */
    public boolean checkIfShopExists(String name) {
        boolean exists=false;
        SQLiteDatabase database = getReadableDatabase();
        Cursor c = database.query(TABLE_SHOP,new String[]{"*"},SHOP_COLUMN_NAME + " = ?",new String[]{name},null,null,null);
        if(c.moveToFirst()){
            if(c.getCount()==0){
                exists=false;
                c.close();
            }else{
                exists=true;
                c.close();
            }

        }else{
            c.close();
            exists=false;
        }

        return exists;
    }

    public void deleteAllShops()
    {
        SQLiteDatabase database = getWritableDatabase();
        database.delete(TABLE_SHOP,null,null);
    }

    public Shop cursorToShopObject(Cursor c){
        Shop p = new Shop();
        p.setId_shop(c.getLong(c.getColumnIndex(SHOP_COLUMN_ID)));
        p.setName(c.getString(c.getColumnIndex(SHOP_COLUMN_NAME)));
        return p;
    }

//    KWITEK TAG
    public ReceiptTag insertReceiptTag(ReceiptTag item) {
        // Inserts the link without a duplicate check and returns the stored row. If the row cannot
        // be read back, a blank ReceiptTag is returned.
        SQLiteDatabase database = getWritableDatabase();
        ReceiptTag thetag = new ReceiptTag();
        ContentValues val = new ContentValues();
        val.put(RECEIPTTAG_COLUMN_NAME_TAG,item.getName_tag());
        val.put(RECEIPTTAG_COLUMN_ID_RECEIPT,item.getId_receipt());
        long insertId = database.insert(TABLE_KWITEKTAG,null,val);
        Cursor c = database.query(TABLE_KWITEKTAG,new String[]{"*"},RECEIPTTAG_COLUMN_ID +"= ?",new String[]{String.valueOf(insertId)},null,null,null);

        if(c.moveToFirst()){
            thetag = cursorToReceiptTagObject(c);
        }
        c.close();

        return thetag;
    }

    public void deleteAllReceipTags() {
        SQLiteDatabase database = getWritableDatabase();
        database.delete(TABLE_KWITEKTAG,null,null);

    }

    /**
     * Detaches one tag name from one receipt, removing every matching link row.
     */
    public void deleteReceiptTagFromReceipt(long receipt_id,String tag_name) {
        SQLiteDatabase database = getWritableDatabase();
        database.delete(TABLE_KWITEKTAG,RECEIPTTAG_COLUMN_ID_RECEIPT + " = ? and " + RECEIPTTAG_COLUMN_NAME_TAG + " = ?",new String[]{String.valueOf(receipt_id),tag_name});
    }

    /**
     * Detaches the tag name from every receipt.
     */
    public void deleteReceiptTagBbyName(String tag_name) {
        SQLiteDatabase database = getWritableDatabase();
        database.delete(TABLE_KWITEKTAG,RECEIPTTAG_COLUMN_NAME_TAG + " = ?",new String[]{tag_name});
    }

    public List<ReceiptTag> getAllReceiptTagItems()
    {
        SQLiteDatabase database = getReadableDatabase();
        ArrayList<ReceiptTag> receipttags = new ArrayList<>();
        // Grouping by tag name yields one entry per distinct name, sorted by name. The id and
        // receipt id in each entry come from one row of that group that SQLite picks.
        Cursor c = database.query(TABLE_KWITEKTAG,new String[]{"*"},null,null,RECEIPTTAG_COLUMN_NAME_TAG,null,RECEIPTTAG_COLUMN_NAME_TAG);
        if(c.moveToFirst()){
            while(!c.isAfterLast()){
                ReceiptTag rectag = cursorToReceiptTagObject(c);
                receipttags.add(rectag);
                c.moveToNext();
            }
        }
        c.close();
        return receipttags;
    }


    /**
     * Returns every tag link of one receipt, sorted by tag name.
     */
    public List<ReceiptTag> getAllReceiptTagObjectsForReceipt(long receipt_id){

        SQLiteDatabase database = getReadableDatabase();
        ArrayList<ReceiptTag> receipttags = new ArrayList<>();
        Cursor c = database.query(TABLE_KWITEKTAG,new String[]{"*"},RECEIPTTAG_COLUMN_ID_RECEIPT + " = ?",new String[]{String.valueOf(receipt_id)},null,null,RECEIPTTAG_COLUMN_NAME_TAG);
        if(c.moveToFirst()){
            while(!c.isAfterLast()){
                ReceiptTag rectag = cursorToReceiptTagObject(c);
                receipttags.add(rectag);
                c.moveToNext();
            }
        }
        c.close();
        return receipttags;
    }

    /**
     * Matches on receipt id and exact tag name. Used to avoid attaching the same tag twice.
     */
    public boolean checkIfExistsTagInReceipt(ReceiptTag receiptTag) {
        boolean exists=false;
        SQLiteDatabase database = getReadableDatabase();
        Cursor c = database.query(TABLE_KWITEKTAG,new String[]{"*"},RECEIPTTAG_COLUMN_ID_RECEIPT + " = ? and " + RECEIPTTAG_COLUMN_NAME_TAG + " = ?",new String[]{String.valueOf(receiptTag.getId_receipt()),receiptTag.getName_tag()},null,null,null);
        if(c.moveToFirst()){
            if(c.getCount()==0){
                exists=false;
                c.close();
            }else{
                exists=true;
                c.close();
            }
        }else{
            c.close();
            exists=false;
        }

        return exists;
    }

    private ReceiptTag cursorToReceiptTagObject(Cursor c)
    {
        ReceiptTag rcpt =new ReceiptTag();
        rcpt.setId_receip_tag(c.getLong(c.getColumnIndex(RECEIPTTAG_COLUMN_ID)));
        rcpt.setName_tag(c.getString(c.getColumnIndex(RECEIPTTAG_COLUMN_NAME_TAG)));
        rcpt.setId_receipt(c.getLong(c.getColumnIndex(RECEIPTTAG_COLUMN_ID_RECEIPT)));
        return rcpt;
    }

    /**
     * Queues a document for upload and returns the stored row with its new id. If the row cannot
     * be read back, a blank UploadItem is returned.
     */
    public UploadItem createUploadItemWithoutKnownId(UploadItem uploadItem) {


        SQLiteDatabase database = this.getWritableDatabase();
        UploadItem addedObject;
        ContentValues values = new ContentValues();

        values.put(UPLOAD_ITEM_DOCUMENT_ID,uploadItem.getId_temp_document());
        values.put(UPLOAD_ITEM_USER_ID,uploadItem.getId_user());
        long id = database.insert(TABLE_UPLOAD_ITEM,null,values);

        Cursor c = database.query(TABLE_UPLOAD_ITEM,new String[]{"*"},UPLOATD_ITEM_ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);
        addedObject = new UploadItem();
        if(c.moveToFirst()){
            addedObject = cursorToUploadItemObject(c);
        }

        c.close();
        return addedObject;
    }

    public void deleteUploadItemById(long itemId) {
        SQLiteDatabase database= getWritableDatabase();
        database.delete(TABLE_UPLOAD_ITEM,UPLOATD_ITEM_ID+" = ?", new String[]{String.valueOf(itemId)});
    }

    /**
     * Returns true when at least one queued row had this document id.
     */
    public boolean deleteUploadItemByDocumentID(String documentID) {
        SQLiteDatabase database = getWritableDatabase();
        int deleted = database.delete(TABLE_UPLOAD_ITEM,UPLOAD_ITEM_DOCUMENT_ID + "= ?",new String[]{documentID});
        if(deleted>0){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Returns every queued item for the user, in table order.
     */
    public List<UploadItem> getUnsendUploadItemsForUserId(long userId) {
        SQLiteDatabase database = getReadableDatabase();
        List<UploadItem> items = new ArrayList<>();
        Cursor c = database.query(TABLE_UPLOAD_ITEM,new String[]{"*"},UPLOAD_ITEM_USER_ID + " = ?",
                new String[]{String.valueOf(userId)},null,null,null);
        if(c.moveToFirst()){
            while(!c.isAfterLast()){
                UploadItem item = cursorToUploadItemObject(c);
                items.add(item);
                c.moveToNext();
            }
        }
        c.close();
        return items;
    }

    /**
     * Gives the number of queued items for the user, 0 when there are none.
     */
    public int getUnsendUploadItemCountForUserId(long userId) {
        SQLiteDatabase database = getReadableDatabase();
        int sum = 0;
        Cursor c = database.query(TABLE_UPLOAD_ITEM, new String[]{"*"},UPLOAD_ITEM_USER_ID + " = ?",
                new String[]{String.valueOf(userId)},null,null,null);
        if(c.moveToFirst()){
            sum = c.getCount();
        }
        c.close();

        return sum;
    }

    private UploadItem cursorToUploadItemObject(Cursor c) {
        UploadItem item = new UploadItem();
        item.setId_upload(c.getLong(c.getColumnIndex(UPLOATD_ITEM_ID)));
        item.setId_temp_document(c.getString(c.getColumnIndex(UPLOAD_ITEM_DOCUMENT_ID)));
        item.setId_user(c.getLong(c.getColumnIndex(UPLOAD_ITEM_USER_ID)));
        return item;
    }

//    KATEGORIA
    public Category insertCategory(String nazwa) {

        // Inserts a new category and reads it back for its id. If that read finds nothing, a blank
        // Category is returned.
        SQLiteDatabase database = getWritableDatabase();
        Category nowakategoria = new Category();
        ContentValues values = new ContentValues();
        values.put(CATEGORY_COLUMN_NAME, nazwa);
        long insertID = database.insert(TABLE_CATEGORY, null, values);
        Cursor c = database.query(TABLE_CATEGORY,new String[]{"*"},CATEGORY_COLUMN_ID + " = ?",new String[]{String.valueOf(insertID)},null,null,null);
        if(c.moveToFirst()){
            nowakategoria=cursorToKategoria(c);
        }
        c.close();
        return nowakategoria;
    }

    /**
     * Returns null when no category has this id.
     */
    public Category getCategoryById(long category_id) {
        SQLiteDatabase database = getReadableDatabase();
        Category kat = null;
        Cursor c = database.query(TABLE_CATEGORY,new String[]{"*"},CATEGORY_COLUMN_ID + " = ?", new String[]{String.valueOf(category_id)}, null, null, null);
        if(c.moveToFirst()){
            if(c.getCount()>0){
                kat = cursorToKategoria(c);
                c.close();
            }else{
                c.close();
            }
        }else{
            c.close();
        }
        return kat;

    }

    /**
     * Returns all categories, including the three seeded in onCreate, sorted by name.
     */
    public List<Category> getCategories(){

        SQLiteDatabase database = getReadableDatabase();
        List<Category> list = new ArrayList<>();
        Cursor c = database.query(TABLE_CATEGORY, new String[]{"*"}, null, null, null, null, CATEGORY_COLUMN_NAME);
        if(c.moveToFirst()){
            while(!c.isAfterLast()){
                Category kw = cursorToKategoria(c);
                list.add(kw);
                c.moveToNext();
            }
        }
        c.close();
        return list;
    }

    public Category cursorToKategoria(Cursor c) {

        Category kategoria = new Category();
        kategoria.setId_category(c.getLong(c.getColumnIndex(CATEGORY_COLUMN_ID)));
        kategoria.setName(c.getString(c.getColumnIndex(CATEGORY_COLUMN_NAME)));
        return kategoria;

    }

//    PRODUCT

    public long insertOrUpdateProduct(Product product) {

        // Upserts a product on receipt id plus position_lp. The return value is the count of
        // updated rows when a match exists, otherwise the new row id, or -1 when the insert fails.
        SQLiteDatabase database = getWritableDatabase();
        ContentValues val = new ContentValues();
        val.put(PRODUCT_COLUMN_NAME,product.getName());
        val.put(PRODUCT_COLUMN_PRICE,product.getPrice());
        val.put(PRODUCT_COLUMN_AMOUNT,product.getAmount());
        val.put(PRODUCT_COLUMN_ID_RECEIPT,product.getId_receipt());
        val.put(PRODUKT_COLUMN_POSITION_LP,product.getPosition_lp());
        // The update skips fields holding -1 or null through producttUpdateContentValues, but the
        // insert uses the full values built above.
        long result = database.update(TABLE_PRODUCT,producttUpdateContentValues(product),PRODUCT_COLUMN_ID_RECEIPT + " = ? AND " + PRODUKT_COLUMN_POSITION_LP + " = ?",
                new String[]{String.valueOf(product.getId_receipt()),String.valueOf(product.getPosition_lp())});
        if(result==0){
            result = database.insert(TABLE_PRODUCT,null,val);
        }
        return result;
    }

    /**
     * Returns all products of a receipt sorted by name.
     */
    public List<Product> getAllProductsForReceiptId(long receipt_id){

        SQLiteDatabase database = getReadableDatabase();
        ArrayList<Product> list = new ArrayList<>();
        Cursor c = database.query(TABLE_PRODUCT,new String[]{"*"}, PRODUCT_COLUMN_ID_RECEIPT + "= ?",new String[]{String.valueOf(receipt_id)},null,null,PRODUCT_COLUMN_NAME);
        if(c.moveToFirst()){
            while(!c.isAfterLast()){
                Product object = cursortoProdukt(c);
                list.add(object);
                c.moveToNext();
            }
        }
        c.close();
        return list;
    }
    /**
     * Runs the same query with the same order as getAllProductsForReceiptId.
     */
    public List<Product> getAllProductsforReceipt(long id_kwitek) {
        SQLiteDatabase database = getReadableDatabase();
        List<Product> list = new ArrayList<>();
        Cursor c = database.query(TABLE_PRODUCT,new String[]{"*"}, PRODUCT_COLUMN_ID_RECEIPT + "= ?",new String[]{String.valueOf(id_kwitek)},null,null,PRODUCT_COLUMN_NAME);
        if(c.moveToFirst()){
            while(!c.isAfterLast()){
                Product object = cursortoProdukt(c);
                list.add(object);
                c.moveToNext();
            }
        }
        c.close();
        return list;
    }

    /**
     * Joins product names with a trailing comma after each one. Two products give "Milk,Bread,"
     * and a receipt with no products gives "".
     */
    public String getProductsNamesInStringForReceipId(long paragon_id) {
        SQLiteDatabase database = getReadableDatabase();
        String list ="";
        Cursor c = database.query(TABLE_PRODUCT,new String[]{"*"}, PRODUCT_COLUMN_ID_RECEIPT + "= ?",new String[]{String.valueOf(paragon_id)},null,null,null);
        if(c.moveToFirst()){
            if(c.getCount()>0)
            {
                while(!c.isAfterLast())
                {
                    Product object = cursortoProdukt(c);
                    list += object.getName() + ",";
                    c.moveToNext();
                }
                c.close();
            }else{
                c.close();
            }
        }else{
            c.close();
        }

        return list;
    }

    /**
     * Returns a blank Product when no row has this id.
     */
    public Product getSingleProductById(long product_id) {
        SQLiteDatabase database = getReadableDatabase();
        Cursor c = database.query(TABLE_PRODUCT, new String[]{"*"}, PRODUCT_COLUMN_ID + " = ?", new String[]{String.valueOf(product_id)}, null, null,null);
        Product product = new Product();
        if(c.moveToFirst())
        {
            product = cursortoProdukt(c);
        }
        c.close();
        return product;
    }

    /**
     * Finds a product by receipt and line number, giving a blank Product when there is none.
     */
    public Product getSingleProductbyLp(long id_receipt,long lp) {

        SQLiteDatabase database = getReadableDatabase();
        Cursor c = database.query(TABLE_PRODUCT,new String[]{"*"}, PRODUCT_COLUMN_ID_RECEIPT + " = ? and " + PRODUKT_COLUMN_POSITION_LP + " = ?", new String[]{String.valueOf(id_receipt),String.valueOf(lp)},null,null,null);
        Product product = new Product();
        if(c.moveToFirst()){
            product=cursortoProdukt(c);
        }
        c.close();

        return product;
    }

    /**
     * Scans every product of the receipt and keeps the one with the strictly highest price. Ties
     * keep the earlier row. With prices 3.0, 7.5 and 7.5, the first 7.5 is returned. If no price
     * exceeds 0, the placeholder with price 0 is returned.
     */
    public Product getSingleProductWithHighestPrice(long id_receipt)
    {
        SQLiteDatabase database = getReadableDatabase();
        Product product = new Product();
        product.setPrice(0);
        Cursor c = database.query(TABLE_PRODUCT,new String[]{"*"}, PRODUCT_COLUMN_ID_RECEIPT + " = ?", new String[]{String.valueOf(id_receipt)},null,null,null);
        if(c.moveToFirst()){
            while (!c.isAfterLast())
            {
                Product tmpProduct = cursortoProdukt(c);
                if(tmpProduct.getPrice()>product.getPrice()){
                    product=tmpProduct;
                }
                c.moveToNext();
            }
        }
        c.close();

        return product;

    }

    /**
     * Counts a receipt's products from the cursor's row count.
     */
    public int getProductCountForDocumentId(long docid) {
        int count=0;
        SQLiteDatabase database = getReadableDatabase();
        Cursor c = database.query(TABLE_PRODUCT,new String[]{"*"}, PRODUCT_COLUMN_ID_RECEIPT +"= ?",
                new String[]{String.valueOf(docid)},null,null,null);
        count = c.getCount();
        c.close();
        return count;
    }




    /**
     * Inserts without checking for an existing line number and returns the stored row read back by
     * its new id.
     */
    public Product createProdukt(Product prod) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues val = new ContentValues();
        val.put(PRODUCT_COLUMN_NAME,prod.getName());
        val.put(PRODUCT_COLUMN_PRICE,prod.getPrice());
        val.put(PRODUCT_COLUMN_AMOUNT,prod.getAmount());
        val.put(PRODUCT_COLUMN_ID_RECEIPT,prod.getId_receipt());
        val.put(PRODUKT_COLUMN_POSITION_LP,prod.getPosition_lp());
        long id = database.insert(TABLE_PRODUCT,null,val);
        Cursor c = database.query(TABLE_PRODUCT,new String[]{"*"},PRODUCT_COLUMN_ID + "= ?",new String[]{String.valueOf(id)},null,null,null);
        Product prod_new = new Product();
        if(c.moveToFirst())
        {
            prod_new = cursortoProdukt(c);
        }
        c.close();
        return prod_new;
    }

    public void deleteProduct(long product_id){
        SQLiteDatabase database = getWritableDatabase();
        database.delete(TABLE_PRODUCT,PRODUCT_COLUMN_ID + "= ?",
                new String[]{String.valueOf(product_id)});
    }



    /**
     * Joins through receipts, so the result is true only when the receipt row itself exists and
     * has a product with this line number.
     */
    public boolean checkIfProductExists(long lp, long obj_id) {
        boolean exists = false;
        SQLiteDatabase database = getReadableDatabase();
        String query = "select product.id_product,product.name from receipts kwit inner join products product ON kwit.id= product.id_receipt where product.position_lp =? AND kwit.id = ?";
        Cursor c = database.rawQuery(query,new String[]{String.valueOf(lp),String.valueOf(obj_id)});

        if(c.moveToFirst()){
            if(c.getCount()==0){
                exists=false;
                c.close();
            }else{
                exists=true;
                c.close();
            }
        }else{
            c.close();
            exists=false;
        }

        return exists;
    }

    /**
     * Partial update: -1 in a numeric field and null in the name mean "keep the stored value".
     */
    private ContentValues producttUpdateContentValues(Product product) {
        ContentValues updateContentValues = new ContentValues();
        if(product.getAmount()!=-1){

            updateContentValues.put(PRODUCT_COLUMN_AMOUNT,product.getAmount());
        }
        if(product.getId_receipt()!=-1){
            updateContentValues.put(PRODUCT_COLUMN_ID_RECEIPT,product.getId_receipt());

        }
        if(product.getName()!=null){
            updateContentValues.put(PRODUCT_COLUMN_NAME,product.getName());

        }
        if(product.getPrice()!=-1){
            updateContentValues.put(PRODUCT_COLUMN_PRICE,product.getPrice());

        }
        if(product.getPosition_lp()!=-1){
            updateContentValues.put(PRODUKT_COLUMN_POSITION_LP,product.getPosition_lp());

        }
        return updateContentValues;
    }

    public Product cursortoProdukt(Cursor c) {

        Product prod = new Product();
        prod.setId_product(c.getLong(c.getColumnIndex(PRODUCT_COLUMN_ID)));
        prod.setName(c.getString(c.getColumnIndex(PRODUCT_COLUMN_NAME)));

        prod.setPosition_lp(c.getLong(c.getColumnIndex(PRODUKT_COLUMN_POSITION_LP)));
        prod.setPrice(c.getDouble(c.getColumnIndex(PRODUCT_COLUMN_PRICE)));
        prod.setAmount(c.getLong(c.getColumnIndex(PRODUCT_COLUMN_AMOUNT)));
        prod.setId_receipt(c.getLong(c.getColumnIndex(PRODUCT_COLUMN_ID_RECEIPT)));
        return prod;

    }

    // TAG

    public Tag insertTag(Tag tag)
    {
        // Inserts the tag without a uniqueness check and returns it read back with its new id.
        SQLiteDatabase database = getWritableDatabase();
        ContentValues val = new ContentValues();
        val.put(TAG_COLUMN_NAME,tag.getName());
        long insertId = database.insert(TABLE_TAG,null,val);
        Cursor c = database.query(TABLE_TAG,new String[]{"*"},TAG_COLUMN_ID +"= ?",new String[]{String.valueOf(insertId)},null,null,null);
        Tag tg = new Tag();
        if(c.moveToFirst())
        {
            tg = cursorToTagObject(c);
        }
        c.close();
        return tg;
    }

    /**
     * Returns a blank Tag when no row has this id.
     */
    public Tag getSingleTagById(long tag_id) {
        SQLiteDatabase database = getReadableDatabase();
        Cursor c = database.query(TABLE_TAG,new String[]{"*"},TAG_COLUMN_ID + "= ?", new String[]{String.valueOf(tag_id)}, null, null, null);
        Tag tag = new Tag();
        if(c.moveToFirst()){
            tag = cursorToTagObject(c);
        }
        c.close();
        return tag;
    }

    /**
     * Returns the first tag with this exact name, or a blank Tag when none matches.
     */
    public Tag getSingleTagByName(String tag_name) {

        SQLiteDatabase database = getReadableDatabase();
        Cursor c = database.query(TABLE_TAG,new String[]{"*"}, TAG_COLUMN_NAME + " = ?", new String[]{tag_name}, null, null, null);
        Tag tag = new Tag();
        if(c.moveToFirst()){
            tag=cursorToTagObject(c);
        }
        c.close();
        return tag;
    }


    /**
     * Clears the tags table only. Receipt tag links and budget positions keep their tag names.
     */
    public void deleteAllGlobalTags()
    {
        SQLiteDatabase database = getWritableDatabase();
        database.delete(TABLE_TAG,null,null);

    }

    public void deleteTagById(long tag_id) {
        SQLiteDatabase database = getWritableDatabase();
        database.delete(TABLE_TAG,TAG_COLUMN_ID + "= ?",new String[]{String.valueOf(tag_id)});

    }

    /**
     * Deletes every tag row with this name. Links in receipt_tag are not touched.
     */
    public void deleteTagByName(String name) {
        SQLiteDatabase database = getWritableDatabase();
        database.delete(TABLE_TAG,TAG_COLUMN_NAME + "= ?",new String[]{name});

    }


    public List<Tag> getAllTags()
    {
        SQLiteDatabase database = getReadableDatabase();
        List<Tag> list = new ArrayList<>();
        Cursor c = database.query(TABLE_TAG,new String[]{"*"},null,null,null,null,TAG_COLUMN_NAME);
        if(c.moveToFirst())
        {
            while (!c.isAfterLast())
            {
                Tag tag = cursorToTagObject(c);
                list.add(tag);
                c.moveToNext();
            }
        }
        c.close();
        return list;
    }

    /**
     * The join puts no condition on tags. As long as the user row exists and the user has at least
     * one receipt, every tag name in the table comes back once. Otherwise the result is empty.
     */
    public List<Tag> getAllUniqueTagsForUser(long user_id) {
        SQLiteDatabase database = getWritableDatabase();
        String query = "select id_tag,tag.name from receipts kwit inner join user user  inner join tags tag on kwit.id_user= user.id_user where user.id_user =?" +
                " group by tag.name";
        Cursor c = database.rawQuery(query,new String[]{String.valueOf(user_id)});

        List<Tag> tags = new ArrayList<>();
        if(c.moveToFirst())
        {
            while(!c.isAfterLast())
            {
                Tag t = cursorToTagObject(c);
                tags.add(t);
                c.moveToNext();
            }
        }
        c.close();

        return tags;
    }
    /**
     * The name must match exactly. The result is true when any tag row has this name.
     */
    public boolean checkIfTagExists(String name) {
        boolean exists = false;
        SQLiteDatabase database = getReadableDatabase();
        Cursor c = database.query(TABLE_TAG,new String[]{"*"},TAG_COLUMN_NAME + " = ?",new String[]{name},null,null,null);
        if(c.moveToFirst()){
            if(c.getCount()==0){
                exists=false;
                c.close();
            }else{
                exists =true;
                c.close();
            }
        }else{
            c.close();
            exists=false;
        }

        return exists;
    }

    public Tag cursorToTagObject(Cursor c) {
        Tag tag = new Tag();
        tag.setId_tag(c.getLong(c.getColumnIndex(TAG_COLUMN_ID)));
        tag.setName(c.getString(c.getColumnIndex(TAG_COLUMN_NAME)));
        return tag;
    }


    /**
     * Stores one photo path as one row. Repeated calls with the same document id add pages to that
     * document.
     */
    public void saveTempPictureInTempPictureTable(KWPhotoDocument obj) {

        SQLiteDatabase database = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(TEMP_PICTURE_DOCUMENT_ID,obj.getDocument_id());
        cv.put(TEMP_PICTURE_USER_ID,obj.getUser_id());
        cv.put(TEMP_PICTURE_PATH,obj.getPath());
        cv.put(TEMP_PICTURE_DOCUMENT_ID_PREPARED,obj.getIs_finished());
        database.insert(TABLE_TEMP_PICTURE,null,cv);

    }

    /**
     * Applies the finished flag to every row of the document id at once. Writing the document id
     * back leaves it unchanged.
     */
    public void updateTempPicturesForDocumentId(KWPhotoDocument obj) {

        SQLiteDatabase database = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(TEMP_PICTURE_DOCUMENT_ID,obj.getDocument_id());
        cv.put(TEMP_PICTURE_DOCUMENT_ID_PREPARED,obj.getIs_finished());
        database.update(TABLE_TEMP_PICTURE,cv,TEMP_PICTURE_DOCUMENT_ID + "= ?",
                new String[]{obj.getDocument_id()});

    }


    //DOCUMETN
    public KWPhotoDocument getDocumentWithAllTempPicturesForDocumentID(String document_id) {

        // Builds one document from all rows sharing the id. The first row supplies the document
        // fields, and every row, the first included, adds its path from column 3. Returns null
        // when there are no rows.
        SQLiteDatabase db= this.getReadableDatabase();
        KWPhotoDocument document = null;
        Cursor c = db.query(TABLE_TEMP_PICTURE,new String[]{"*"},TEMP_PICTURE_DOCUMENT_ID + " = ?",new String[]{String.valueOf(document_id)},null, null,null);
        if(c.getCount()>0)
        {
            c.moveToFirst();
            boolean added = false;
            while(!c.isAfterLast())
            {
                if(!added)
                {

                    document=cursorToKWPhotoDocumentObject(c);
                    // The path passed to the constructor is added again here, so whether the first
                    // path appears once or twice depends on how KWPhotoDocument handles that
                    // constructor argument.
                    document.addPhoto(c.getString(3));
                    added=true;
                }else
                {
                    document.addPhoto(c.getString(3));
                }
                c.moveToNext();
            }

            c.close();
            return document;
        }else{
            c.close();
            return document;
        }

    }
    /**
     * Removes every row with this exact path and returns true when at least one was deleted.
     */
    public boolean removePhotoFromTempDocument(String path) {
        SQLiteDatabase database = getWritableDatabase();
        int deleted = database.delete(TABLE_TEMP_PICTURE,TEMP_PICTURE_PATH + "= ?",
                new String[]{path});
        if(deleted>0)
        {
            return true;
        }else{
            return false;
        }
    }

    /**
     * Collects every row whose prepared flag is 0, whatever its document id, into one document
     * whose id, user and first path come from the first row. Returns null when no row qualifies.
     */
    public KWPhotoDocument getUnPreparedDocuments()
    {
        KWPhotoDocument doc = null;
        SQLiteDatabase database = getReadableDatabase();
        Cursor c = database.query(TABLE_TEMP_PICTURE,new String[]{"*"},TEMP_PICTURE_DOCUMENT_ID_PREPARED + " = 0",null,null,null,null);
        if(c.getCount()>0)
        {
            c.moveToFirst();
            boolean added = false;
            while(!c.isAfterLast())
            {
                if(!added)
                {

                    doc=cursorToKWPhotoDocumentObject(c);
                    doc.addPhoto(c.getString(3));
                    added=true;
                }else
                {
                    doc.addPhoto(c.getString(3));
                }
                c.moveToNext();
            }

            c.close();
            return doc;
        }else{
            c.close();
            return doc;
        }
    }

    /**
     * Clears the whole temp picture table for all users and documents.
     */
    public void removeAll() {
        SQLiteDatabase database = getWritableDatabase();
        database.delete(TABLE_TEMP_PICTURE,null,null);
    }

    /**
     * Counts rows by stepping through them. On an empty table the cursor is already past the end,
     * so the count stays 0.
     */
    public int getCountOfAllTempPicture()
    {
        int count=0;
        SQLiteDatabase database = getReadableDatabase();
        Cursor c = database.query(TABLE_TEMP_PICTURE,new String[]{"*"},null,null,null,null,null);
        c.moveToFirst();
        while(!c.isAfterLast())
        {
            count++;
            c.moveToNext();
        }

        c.close();
        return count;
    }

    /**
     * Drops all photo rows of one document, for example once it has been queued or sent.
     */
    public void deleteAllTempPicturesForDocumentID(String document_id) {
        SQLiteDatabase database = getWritableDatabase();
        database.delete(TABLE_TEMP_PICTURE, TEMP_PICTURE_DOCUMENT_ID + "  = ?", new String[]{document_id});
    }

    /**
     * Reads by position, assuming the column order of the temp picture table: 1 document id, 2
     * user id, 3 path, 4 prepared flag.
     */
    public KWPhotoDocument cursorToKWPhotoDocumentObject(Cursor c) {

        KWPhotoDocument document = new KWPhotoDocument(c.getString(1),c.getLong(2),c.getString(3));
        document.setIs_finished(c.getInt(4));
        return document;

    }
}
