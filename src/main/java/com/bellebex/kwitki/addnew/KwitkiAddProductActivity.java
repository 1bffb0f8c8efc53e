/*
 * Lets the user add a product to the currently selected receipt, or edit one whose id arrives in
 * the "id_product" intent extra, where -1 selects adding. The add button, or Enter in the price
 * field when adding, checks the network and the input, totals the receipt's products from the
 * database and starts background tasks that store the product and the new receipt price. The
 * listeners on those tasks then close the screen, mark the receipt as manually edited, or restore
 * the old values. When editing, Enter in either field saves that field at once. The shared
 * isAddingNow flag stops repeated saves until a task reports back or a check fails.
 */
package com.bellebex.kwitki.addnew;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.kwitki.KwitkiActivity;
import com.bellebex.kwitki.R;
import com.bellebex.kwitki.asyncTasks.KwitkiAddProductAssyncTask;
import com.bellebex.kwitki.asyncTasks.KwitkiEditProductAssyncTask;
import com.bellebex.kwitki.asyncTasks.KwitkiUpdateDocumentPriceAssyncTask;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.Product;
import com.bellebex.kwitki.data.Receipt;
import com.bellebex.kwitki.listeners.AddProductListener;
import com.bellebex.kwitki.listeners.DocumentUpdatePriceListener;
import com.bellebex.kwitki.listeners.EditProductListener;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.KwitkiNavigationBar;
import com.bellebex.kwitki.tools.KwitkiNavigationBarBottom;
import com.bellebex.kwitki.tools.MoneyValueFilter;
import com.bellebex.kwitki.tools.TextInputFilter;
import com.bellebex.kwitki.tools.Tools;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

public class KwitkiAddProductActivity extends KwitkiActivity {

    /**
     * Product id read from the "id_product" extra in onCreate; -1 means a new product is being
     * added, and any other value makes the handlers work on the stored product held in edited.
     */
    long id = 0;
    int count = -1;
    /**
     * Read from the "edit" extra; it only picks the screen title, while the add or edit behaviour
     * everywhere else follows id.
     */
    boolean edit_operation = false;

    /**
     * Applied to the name field in init, where it replaces any other filter that field had.
     */
    TextInputFilter textFilter = new TextInputFilter();

    /**
     * Set when a save starts; the add button and the name field's Enter handler do nothing while
     * it is true. It is cleared by the add and edit listeners and by the failed-check branches of
     * the add button, so until one of those runs those inputs stay blocked.
     */
    private boolean isAddingNow = false;
    /*listener passed to KwitkiAddProductAssyncTask*/
    AddProductListener onAddProductListener = new AddProductListener() {
        @Override
        public void onAddProductFinished(boolean isAdded) {
            Log.i("AddProduct", "add product completed with result " + isAdded);
            isAddingNow = false;
            if (isAdded) {
                finish();
            }

        }
    };
    /*listener passed to KwitkiEditProductAssyncTask*/
    EditProductListener onEditProductListener = new EditProductListener() {
        @Override
        public void onEditProductFinished(boolean isUpdated) {

            isAddingNow = false;

            Log.i("EditProduct", " edit product finished with result " + isUpdated);

            if (isUpdated) {
                // The receipt is marked as manually edited and written back only when the product
                // change was stored.
                Receipt receipt = database.getSingleReceipt(Tools.getSelectedKwitekId(getApplicationContext()));
                receipt.setIs_manually_edited(Constants.DOCUMENT_MANUALLY_EDITED_YES); // set is manually edited to true when user make manually changes on product or price
                database.insertOrUpdateReceipt(receipt);
            } else {

                // update edit ui and back to previos state
                edited = database.getSingleProductById(id);
                // On failure the database copy replaces the in-memory edited product and refills
                // both fields; the price is shown with String.valueOf, so 4.5 appears as "4.5"
                // rather than the two-place form used elsewhere.
                Log.i("AddProduct", " edit failed , revert changes " + edited.getName() + " price " + edited.getPrice());
                name.setText(edited.getName());
                price.setText(String.valueOf(edited.getPrice()));
            }

        }
    };
    /*listener passed to KwitkiUpdateDocumentPriceAssyncTask*/
    DocumentUpdatePriceListener onDocumentUpdatePriceListener = new DocumentUpdatePriceListener() {
        @Override
        public void onDocumentUpdatePriceFinished(boolean isUpdated) {
            Log.i("EditProduct", " edit document price finished with result " + isUpdated);
        }
    };

    Button addproduct;
    Button edit;
    EditText name;
    EditText price;
    TextView prod_add_txtname_product;
    TextView prod_add_txtprice_product;
    TextView activitytitle;
    KwitkiNavigationBar topbar;
    ImageView topbar_center_image;
    KwitkiNavigationBarBottom bottombar;
    /**
     * Shared helper from MySQLiteHelper.getInstance, set in init; every read and every local
     * product write on this screen goes through it.
     */
    MySQLiteHelper database;
    /**
     * Loaded in onCreate when editing; handlers change its name and price in place before passing
     * it to the tasks and to insertOrUpdateProduct. It stays null when adding, and the handlers
     * only touch it behind an id != -1 check.
     */
    Product edited;
    /**
     * Hidden while the price is being typed and shown again once the price loses focus and has
     * been formatted.
     */
    TextView currency_label;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kwitki_add_product);


        init();
        edit_operation = getIntent().getBooleanExtra("edit", false);

        if (edit_operation) {
            activitytitle.setText(getString(R.string.kwitki_product_edit_title));
            name.requestFocus();
            // The keyboard request is posted 200 ms later so that it runs after the focus request
            // made just above.
            name.postDelayed(new Runnable() {

                @Override
                public void run() {
                    InputMethodManager keyboard = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(name, 0);
                }
            }, 200);

        } else {
            activitytitle.setText(getString(R.string.kwitki_product_add_new_title));
            name.requestFocus();
            name.postDelayed(new Runnable() {

                @Override
                public void run() {
                    InputMethodManager keyboard = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(name, 0);
                }
            }, 200);
        }


        // -1 is the default when the extra is absent, which puts the screen in add mode.
        id = getIntent().getLongExtra("id_product", -1);
        if (id != -1) {
            addproduct.setBackgroundResource(R.drawable.button_save_selector); // visibility for edit operation
            edited = database.getSingleProductById(id);
            name.setText(edited.getName());
            // FormatFigureTwoPlaces follows the default locale and may use a comma, so it is
            // swapped for a dot; a stored 12.5 is shown as "12.50" either way.
            price.setText(FormatFigureTwoPlaces(edited.getPrice()).replace(",", "."));


        } else {
            // When adding, the currency label starts hidden; the price focus handler shows it
            // after the price is formatted.
            currency_label.setVisibility(View.GONE);
            addproduct.setBackgroundResource(R.drawable.add_product_tag_selector); // visibility for add operation
            addproduct.setVisibility(View.VISIBLE);
        }

        // MoneyValueFilter governs what can be typed into the price; the focus handlers below
        // remove it and put it back.
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new MoneyValueFilter();
        price.setFilters(fArray);

        addproduct.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps are ignored while a save is in flight, so a double tap cannot start two add
                // tasks.
                if (!isAddingNow) {
                    isAddingNow = true;

                    // Saving needs a network connection; offline, an alert is shown and the flag
                    // is cleared so the user can retry.
                    if (Tools.isDeviceOnline(KwitkiAddProductActivity.this) == true) {
                        // check if device is online!!!

                        // Analytics
                        getAgent().reportEvent("Products", "Add product button pressed", "Product added and move back to product list.");


                        // Both fields must be non-empty before anything is saved. The price filter
                        // lets through digits and one dot, so a lone dot is the only text that
                        // would not parse below; it counts as no price.
                        if (name.length() != 0 && price.length() != 0 && !price.getText().toString().equals(".")) {

                            // add product operation
                            if (id == -1) {

                                // A comma is turned into a dot because Double.valueOf accepts only
                                // the dot as a decimal separator.
                                String priceString = price.getText().toString().replace(",", ".");

                                Product newproduct = new Product();
                                newproduct.setName(name.getText().toString());
                                newproduct.setPrice(Double.valueOf(priceString));
                                newproduct.setId_receipt(Tools.getSelectedKwitekId(KwitkiAddProductActivity.this));
                                newproduct.setPosition_lp(0);

                                // The new product is not in the database yet, so the stored
                                // products are summed and its price added; e.g. 2.50 and 1.25
                                // stored plus 3.00 typed give 6.75, sent to the task as "6.75".
                                List<Product> allProducts = database.getAllProductsForReceiptId(Tools.getSelectedKwitekId(KwitkiAddProductActivity.this));

                                double totalPrice = 0;
                                for (int index = 0; index < allProducts.size(); index++) {
                                    Product productFromIndex = allProducts.get(index);
                                    totalPrice += productFromIndex.getPrice();
                                }

                                totalPrice = totalPrice + newproduct.getPrice();

                                Receipt receipt = database.getSingleReceipt(Tools.getSelectedKwitekId(getApplicationContext()));
                                // The receipt price task is started before the product add task;
                                // both run on the thread pool and report to separate listeners.
                                new KwitkiUpdateDocumentPriceAssyncTask(
                                        KwitkiAddProductActivity.this,
                                        database,
                                        receipt,
                                        FormatFigureTwoPlaces(totalPrice).replace(",", "."),
                                        onDocumentUpdatePriceListener).executeOnThreadPool();
   
                                // addProduct starts the task whose listener clears isAddingNow and
                                // closes the screen on success.
                                addProduct(newproduct);

                            }
                            // end of add product operation
                            // edit product operation
                            else if (id != -1) { // finish edit pooduct

                                // Clearing focus from the price field runs its focus-lost
                                // handling, which rewrites the price text in two-place form before
                                // it is read below.
                                price.clearFocus();
                                name.clearFocus();
                                Tools.hideKeyboard(KwitkiAddProductActivity.this);

                                edited.setName(name.getText().toString());

                                Locale polish = new Locale("pl", "PL");
                                String tmpPrice = price.getText().toString().replace(",", ".");

                            /*strip every character other than digits,
                            * comma and dot from the price*/
                                String replecable = String.format(polish, "[^,.0-9]", price.getText().toString());
                                String cleantxt = tmpPrice.replaceAll(replecable, "");


                                // Any comma becomes a dot before parsing; Double.parseDouble
                                // throws NumberFormatException on text it cannot read, such as one
                                // with two dots, and there is no catch around this call.
                                edited.setPrice(Double.parseDouble(cleantxt.replace(",", ".")));

                                // edit product and set new product price to database
                                editProduct(edited, Constants.POSITION_ID_PRODUCT_PRICE, String.valueOf(edited.getPrice()), false);
                                // edit product and set new product name to database
                                editProduct(edited, Constants.POSITION_ID_PRODUCT_NAME, edited.getName(), false);


                                /* Update current document price */
                                // need to iterate all products in list to update overall kwitek price
                                List<Product> allProducts = database.getAllProductsForReceiptId(Tools.getSelectedKwitekId(KwitkiAddProductActivity.this));

                                // Stored products whose position_lp differs from the edited one
                                // are summed, and the edited product's new price is added once in
                                // place of its stored price; e.g. position 1 at 4.00 and position
                                // 2 at 6.00, with position 2 edited to 7.50, give 11.50. Every
                                // product sharing that position_lp is left out.
                                double totalPrice = 0;
                                for (int index = 0; index < allProducts.size(); index++) {
                                    Product productFromIndex = allProducts.get(index);
                                    // we need to to check is user editing same product
                                    // if is product select from database  and list will be the same and
                                    // use new edited price instead
                                    if (productFromIndex.getPosition_lp() != edited.getPosition_lp()) {
                                        totalPrice += productFromIndex.getPrice();
                                    }

                                }
                                totalPrice += edited.getPrice();


                                // update provided price into overall document
                                Receipt receipt = database.getSingleReceipt(Tools.getSelectedKwitekId(getApplicationContext()));
                                // The total is set on the receipt object and is also passed to the
                                // task as formatted dot-separated text.
                                receipt.setPrice(totalPrice);

                                new KwitkiUpdateDocumentPriceAssyncTask(
                                        KwitkiAddProductActivity.this,
                                        database,
                                        receipt,
                                        FormatFigureTwoPlaces(totalPrice).replace(",", "."),
                                        onDocumentUpdatePriceListener).executeOnThreadPool();
                                /*
                                 * end of update document total price
                                 */

                                database.insertOrUpdateProduct(edited);
                                // The screen closes without waiting for the two edit tasks;
                                // isAddingNow is cleared only when their listener runs.
                                finish();
                            }
                            // end of edit product operation

                        } else {
                            // An empty name or price, or a price of just ".", shows a dialog and
                            // releases the flag so the user can correct it.
                            Tools.createDialog(KwitkiAddProductActivity.this, getString(R.string.kwitki_add_product_empty_fields));
                            isAddingNow = false;
                        }


                    } else {
                        // Error message
                        Tools.showAlertDialog(KwitkiAddProductActivity.this, getString(R.string.no_internet_connection_edit_not_allowed));

                        isAddingNow = false; // if device is offline isAddingNow now is false and ready for add new product!!!
                    }


                }
            }
        });
        /*
         * end of action for add button
         */

        name.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Enter in the name field is ignored while a save is in flight.
                if (!isAddingNow) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_ENTER:
                                /*
                                 * Enter key pressed in the name field:
                                 * save the name when editing and
                                 * move on to the price field
                                 */
                                if (id != -1) {

                                    // Focus is cleared and the keyboard hidden to end name editing
                                    // before the name is read.
                                    name.clearFocus();
                                    name.setSelected(false);
                                    Tools.hideKeyboard(KwitkiAddProductActivity.this);

                                    edited.setName(name.getText().toString());

                                    getAgent().reportEvent("Products", "Product  name field lost focus", "Update product fields on server and database.");

                                    // Offline, the new name is still set on edited in memory but
                                    // is written neither to the database nor through the task.
                                    if (Tools.isDeviceOnline(KwitkiAddProductActivity.this) == true) {
                                        database.insertOrUpdateProduct(edited);
                                        // The local row is written first, then the edit task sends
                                        // the name; its listener marks the receipt as edited or
                                        // restores the fields.
                                        editProduct(edited, Constants.POSITION_ID_PRODUCT_NAME, name.getText().toString(), true);
                                    } else {
                                        Tools.showAlertDialog(KwitkiAddProductActivity.this, getString(R.string.no_internet_connection_edit_not_allowed));
                                    }


                                    // click / request focus on price and show keyboard for price input
                                    price.requestFocus();
                                    // Focus moves on to the price in both modes, so Enter leads
                                    // from the name straight to the price.
                                    price.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            InputMethodManager keyboard = (InputMethodManager)
                                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                                            keyboard.showSoftInput(price, 0);
                                        }
                                    }, 200);


                                } else {
                                    // When adding, Enter only moves to the price field and saves
                                    // nothing.
                                    price.requestFocus();
                                    price.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            InputMethodManager keyboard = (InputMethodManager)
                                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                                            keyboard.showSoftInput(price, 0);
                                        }
                                    }, 200);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } // end of if isAddingNow

                // Returning false leaves the key event to the field's own handling as well.
                return false;
            }
        });
        /*
         * end of hit enter listener for name field
         */

        // Recognize focus from name field
        name.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    /*
                     * Select the whole name text
                     */
                    name.selectAll();

                    // Offline, focus is taken away right after it is gained, so the name cannot be
                    // edited without a connection.
                    if (Tools.isDeviceOnline(KwitkiAddProductActivity.this) == false) {
                        name.clearFocus();
                        Tools.showAlertDialog(KwitkiAddProductActivity.this, getString(R.string.no_internet_connection_edit_not_allowed));
                    }

                }
            }

        });
        /*
         * end of input name listener
         */

        price.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        /*
         * end of text change listener
         */

        price.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Unlike the name handler, this one is not gated by isAddingNow.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    /*
                     * Enter key pressed in the price field
                     */
                    if (id != -1) {

                        getAgent().reportEvent("Products", "Product  price field lost focus", "Update product fields on server and database.");

                        price.clearFocus();
                        price.setSelected(false);

                        Tools.hideKeyboard(KwitkiAddProductActivity.this);


                        // Clearing focus above runs the focus-lost branch, which installs a
                        // pass-through filter; the money filter is put back here for further
                        // typing.
                        InputFilter[] fArray = new InputFilter[1];
                        fArray[0] = new MoneyValueFilter();
                        price.setFilters(fArray);

                        String tmpPrice = price.getText().toString().replace(",", ".");
                        Log.i("Price edit", "set price: " + tmpPrice);
                        double newPrice = 0;

                        // Text that will not parse leaves newPrice at 0, so the product is saved
                        // with a price of 0 instead of the handler failing.
                        try {

                            newPrice = Double.parseDouble(tmpPrice);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        edited.setPrice(newPrice);

                        // edit product and set new product price to database
                        editProduct(edited, Constants.POSITION_ID_PRODUCT_PRICE, price.getText().toString(), false);


                        /*
                         * Update current document price
                         *
                         */

                        // need to iterate all products in list to update overall kwitek price
                        List<Product> allProducts = database.getAllProductsForReceiptId(Tools.getSelectedKwitekId(KwitkiAddProductActivity.this));

                        // Same total as in the add button's edit branch: the edited product's new
                        // price stands in for its stored one.
                        double totalPrice = 0;
                        for (int index = 0; index < allProducts.size(); index++) {
                            Product productFromIndex = allProducts.get(index);
                            // we need to to check is user editing same product
                            // if is product select from database  and list will be the same and
                            // use new edited price instead
                            if (productFromIndex.getPosition_lp() != edited.getPosition_lp()) {
                                totalPrice += productFromIndex.getPrice();
                            }

                        }
                        totalPrice += edited.getPrice();


                        // update provided price into overall document
                        Receipt receipt = database.getSingleReceipt(Tools.getSelectedKwitekId(getApplicationContext()));
                        receipt.setPrice(totalPrice);

                        new KwitkiUpdateDocumentPriceAssyncTask(
                                KwitkiAddProductActivity.this,
                                database,
                                receipt,
                                FormatFigureTwoPlaces(totalPrice).replace(",", "."),
                                onDocumentUpdatePriceListener).executeOnThreadPool();
                        /*
                         * end of update document total price
                         */

                        // database update product!
                        database.insertOrUpdateProduct(edited);

                    } else {
                        // When adding, Enter in the price field does exactly what the add button
                        // does, including the flag, network and empty-field checks.
                        addproduct.performClick();

                    }
                } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                    count--;
                }
                // Returning false lets the field handle the key as well.
                return false;
            }
        });
        /*
         * end of hit enter listener for input number
         */

        price.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Offline, focus is dropped and an alert shown, but the statements after this
                    // block still run for this focus gain.
                    if (Tools.isDeviceOnline(KwitkiAddProductActivity.this) == false) {
                        price.clearFocus();
                        Tools.hideKeyboard(KwitkiAddProductActivity.this);
                        // show alert dialog
                        Tools.showAlertDialog(KwitkiAddProductActivity.this, getString(R.string.no_internet_connection_edit_not_allowed));

                    }


                    // MoneyValueFilter is restored for typing, after the focus-lost branch
                    // replaced it.
                    InputFilter[] fArray = new InputFilter[1];
                    fArray[0] = new MoneyValueFilter();
                    price.setFilters(fArray);

                    // Selecting all lets the first keystroke replace the whole old price.
                    price.selectAll();
                    currency_label.setVisibility(View.GONE);
                }
                if (!hasFocus) {

                    // A filter that returns null keeps every change as it is, so the texts set
                    // below are not passed through MoneyValueFilter.
                    price.setFilters(new InputFilter[]{new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start,
                                                   int end, Spanned dest, int dstart, int dend) {
                            return null;
                        }
                    }});


                    // An empty field, or a lone dot, becomes "0.00" so that Double.valueOf below
                    // always gets parseable text; on either it would throw NumberFormatException.
                    if (price.getText().length() == 0 || price.getText().toString().equals(".")) {
                        price.setText("0.00");
                    }

                    currency_label.setVisibility(View.VISIBLE);

                    // The price is rewritten in two-place form, e.g. "3.5" becomes "3.50", and a
                    // locale comma is turned back into a dot, so after losing focus the field
                    // holds dot-separated text.
                    String currentPrice = FormatFigureTwoPlaces(Double.valueOf(price.getText().toString().replace(",", "."))).replace(",", ".");
                    price.setText(currentPrice);
                }
            }
        });
        // The bottom bar's left button only returns focus to the name field and shows the
        // keyboard.
        edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                name.requestFocus();
                name.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        InputMethodManager keyboard = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        keyboard.showSoftInput(name, 0);
                    }
                }, 200);
            }
        });
        // Selecting the name at start lets typing replace a loaded name at once.
        name.selectAll();


    }

    @Override
    protected void onPause() {
        // Clearing focus on pause runs the price field's focus-lost formatting if it had focus,
        // leaving the text in two-place form.
        super.onPause();

        price.clearFocus();
        name.clearFocus();
    }

    public void init() {
        // Must run after setContentView because it looks up views in the inflated layout; the add,
        // edit and title views are searched inside the top and bottom bars rather than the whole
        // window.
        Typeface font = Typeface.createFromAsset(getAssets(), "MuseoSans-700.otf");
        topbar = (KwitkiNavigationBar) findViewById(R.id.productAddProductTopbar);
        bottombar = (KwitkiNavigationBarBottom) findViewById(R.id.producAddtBottombar);

        addproduct = (Button) topbar.findViewById(R.id.addproductbutton);
        edit = (Button) bottombar.findViewById(R.id.buttonAddproductleftactiv);


        name = (EditText) findViewById(R.id.edittextnewproductname);
        price = (EditText) findViewById(R.id.edittextnewproductprice);

        prod_add_txtname_product = (TextView) findViewById(R.id.prod_add_txtname_product);
        prod_add_txtprice_product = (TextView) findViewById(R.id.prod_add_txtprice_product);


        activitytitle = (TextView) topbar.findViewById(R.id.topbar_add_product_title);
        currency_label = (TextView) findViewById(R.id.currency_text);
        topbar_center_image = (ImageView) topbar.findViewById(R.id.top_show_image);

        price.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        // The helper comes from a shared instance built on the application context rather than
        // this screen.
        database = MySQLiteHelper.getInstance(getApplicationContext());

        name.setTypeface(font);
        price.setTypeface(font);

        prod_add_txtname_product.setTypeface(font);
        prod_add_txtprice_product.setTypeface(font);

        currency_label.setTypeface(font);
        activitytitle.setTypeface(font);
        edit.setTypeface(font);
        addproduct.setTypeface(font);

        name.setFilters(new InputFilter[]{textFilter});

        // hide unecessary button  and text
        bottombar.getButtonCenter().setVisibility(View.GONE);
        topbar_center_image.setVisibility(View.GONE);

    }

    /*
     * Add new product to saved kwitek
     * and store it in the database
     */
    public void addProduct(Product newproduct) {
        // The receipt read here has its price raised by the new product's price, but this object
        // is not passed on; the add task receives only the product, the database and the listener.
        Receipt receipt = database.getSingleReceipt(Tools.getSelectedKwitekId(getApplicationContext()));
        receipt.setPrice(receipt.getPrice() + newproduct.getPrice());

        new KwitkiAddProductAssyncTask(KwitkiAddProductActivity.this, newproduct, database, onAddProductListener).executeOnThreadPool();

    }

    /*
     * Edit product from current kwitek
     * posId selects the product field to update with positionValue
     */
    public void editProduct(Product edited, int posId, String positionValue, boolean dialogVisibility) {
        // Each call starts its own task for the one field chosen by posId and later produces its
        // own onEditProductFinished call.
        new KwitkiEditProductAssyncTask(KwitkiAddProductActivity.this, database, edited, posId, positionValue, onEditProductListener).executeOnThreadPool();
    }

    /*
     * formats the value with two decimal places using the default locale,
     * e.g. 2.0 gives 2,00 where the decimal separator is a comma
     */
    public String FormatFigureTwoPlaces(double price) {
        DecimalFormat format;

        // The pattern always gives exactly two decimals, at least one integer digit and no
        // grouping; e.g. 0.5 gives "0.50" and 1234.567 gives "1234.57".
        format = new DecimalFormat("##0.00");

        return format.format(price);
    }


}
